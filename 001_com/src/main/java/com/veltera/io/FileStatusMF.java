package com.veltera.io;

/**
 * The FileStatusMF class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusMF extends FileStatusDefault {

	/**
	 * Build a <b>FileStatusMF</b> object.
	 */
	public FileStatusMF() {
	}	 

	public int map(int errorCode, String xStatus, DataStream sds, int operation) {
		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 107 :   /* Record locked */
			sds.setFileStatus("9D"); sds.setStatusMessage( "record locked" );
			break;
		case 113 :				/* file locked */
			sds.setFileStatus("9A"); sds.setStatusMessage( "file locked" );
			break;
		case 129:				/* No more locks available */
			sds.setFileStatus("9\u00d5"); sds.setStatusMessage( "no more locks available" );
			break;
		case 104:				/* Too many files open */
			sds.setFileStatus("9\u000e"); sds.setStatusMessage( "too many files open" );
			break;
		case 131:				/* invalid permission */
			sds.setFileStatus("9\u001f"); sds.setStatusMessage( "invalid permission" );
			break;
		case 127:				/* disk full */
			sds.setFileStatus("9\u0007"); sds.setStatusMessage( "disk full" );
			break;
		case 105:	 			/* file corrupt */
            sds.setFileStatus("9G"); sds.setStatusMessage( "file corrupt" );
            break;
		default:
			errorCode = super.map(errorCode, xStatus, sds, operation);
		}
		return errorCode;
	}	
}
