/*
 * Translates internal error codes for another dialect, overriding the file status and message for
 * a set of codes and handing the rest to FileStatusDefault.map. Most overridden cases leave the
 * extended status as stored from xStatus; only 136 to 138 force it to 01. Codes 200, 202 and 203
 * return 0, and the other overridden codes return the input code.
 */
package com.veltera.io;

/**
 * The FileStatusIBM class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusIBM extends FileStatusDefault {

	/**
	 * Build a <b>FileStatusIBM</b> object.
	 */
	public FileStatusIBM() {
	}	        

	public int map(int errorCode, String xStatus, DataStream sds, int operation) {
		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 101:
    		// Every listed operation gives status 13 and any other operation gives 92. Unlike the
    		// base mapping, no extended status is set here.
    		switch (operation)
    		{
    		case 3: 
    		case 4: 
    		case 5: 
    		case 6:
    		case 7: 
    		case 8: 
    		case 9: 
    		case 262: 
    		case 263: 
    		case 264:
    			sds.setFileStatus("13");
    			break;
    		default:
    			sds.setFileStatus("92");
    		}
			sds.setStatusMessage( "file not open" );
			break;
		case 102:		
			sds.setFileStatus("95");  
			sds.setStatusMessage( "file mismatch" );
			break;
		case 104:
			sds.setFileStatus("93");
			sds.setStatusMessage( "too many files open" );
			break;
		case 113:		/* file locked */
			sds.setFileStatus("93"); 
			sds.setStatusMessage( "file locked" );
			break;
		case 141:		
			sds.setFileStatus("93");
			sds.setStatusMessage( "file closed with lock" );
			break;
		case 135:		
			sds.setFileStatus("93");
			sds.setStatusMessage( "already open" );
			break;
		case 129:
			sds.setFileStatus("23");
			sds.setStatusMessage( "no more locks available" );
			break;
		case 131:
			sds.setFileStatus("93"); 
			sds.setStatusMessage( "invalid permission" );
			break;
		case 130:
			sds.setFileStatus("91");
			sds.setStatusMessage( "missing file" );
			break;
		case 200:
			sds.setFileStatus("00");
			sds.setStatusMessage( "duplicate key detected" );
			errorCode = 0;
			break;
		case 202 :
			// An optional file that is created or missing reports status 10 here, not 05 as in the
			// base mapping, yet still returns 0.
			sds.setFileStatus("10");
			sds.setStatusMessage( "optional file created" );
			errorCode = 0;
			break;
		case 203:
			sds.setFileStatus("10");
			sds.setStatusMessage( "optional file missing" ); 
			errorCode = 0;
			break;
		case 107:
			sds.setFileStatus("23");
			sds.setStatusMessage( "record locked" );
			break;
		case 142 :
			sds.setFileStatus("93");
			sds.setStatusMessage("invalid open mode");
			break;
		case 143 : sds.setFileStatus("23"); 
		                              sds.setStatusMessage("Invalid delete/rewrite in sequential mode");
		    	                      break;
		case 136:
		case 137:
		case 138:
		    // The three open-mode codes are merged into one status and message, and 01 replaces
		    // any supplied extended status.
		    sds.setFileStatus("13");
			sds.setStatusMessage( "file not open for I-O" ); 
		    sds.setExtendedStatus( "01" );
			break;
		case 112:
		    sds.setFileStatus("21");
			sds.setStatusMessage( "No current record defined" );
			break;
		default:
			// The base result becomes the return value, for example 134 for an unknown code.
			errorCode = super.map(errorCode, xStatus, sds, operation);
		}
		return errorCode;
	}	
}
