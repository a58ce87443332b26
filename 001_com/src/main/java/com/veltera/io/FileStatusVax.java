package com.veltera.io;

/**
 * The FileStatusVax class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusVax extends FileStatusDefault {

	/**
	 * Build a <b>FileStatusVax</b> object.
	 */
	public FileStatusVax() {
	}	    

	/**
	 * VAX-style mapping. Only a duplicate key, code 200, is turned into success with return value
	 * 0; unhandled codes use the base mapping.
	 */
	public int map(int errorCode, String xStatus, DataStream sds, int operation) {

		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 101:
    		switch (operation)
    		{
    		// The listed operations reuse the base class statuses 48, 49 and 47 but always force
    		// the extended status to "02", even over a caller-supplied value.
    		case 3:
    			sds.setFileStatus("48"); sds.setExtendedStatus( "02" );
    			break;
    		case 4: 
    		case 5: 
    			sds.setFileStatus("49"); sds.setExtendedStatus( "02" );
    			break;
    		case 6: 
    		case 7: 
    		case 8:
    		case 9: 
    		case 262: 
    		case 263: 
    		case 264:
    			sds.setFileStatus("47"); sds.setExtendedStatus( "02" );
    			break;
    		// Operation 10 reports "94"; any other unlisted operation gets "42", as in the base
    		// class.
    		case 10: 
    		    sds.setFileStatus("94"); 
    			break;
    		default:
    			sds.setFileStatus("42"); 
    		}
			sds.setStatusMessage( "file not open" );
			break;
		case 131:
			sds.setFileStatus("39"); 
			sds.setStatusMessage( "invalid permission" );
			sds.setExtendedStatus( "07" );
			break;
		case 113:
			sds.setFileStatus("91");
			sds.setStatusMessage( "file locked" );
			break;
		case 200 :
			sds.setFileStatus("00");
			sds.setStatusMessage( "duplicate key detected" );
			errorCode = 0;
			break;
		case 107:
			sds.setFileStatus("92");
			sds.setStatusMessage( "record locked" );
			break;
        case 129:				/* No more locks available */
			sds.setFileStatus("9C"); sds.setStatusMessage( "no more locks available" );
			break;
		case 104:				/* Too many files open */
			sds.setFileStatus("97"); sds.setStatusMessage( "too many files open" );
			break;
		// End of file reports "13" instead of the base class "10" but still returns 110.
		case 110:
            sds.setFileStatus("13");
			sds.setStatusMessage( "end/begin of file" );
			break;
        default:
			errorCode = super.map(errorCode, xStatus, sds, operation);
		}
		return errorCode;
	}	
}
