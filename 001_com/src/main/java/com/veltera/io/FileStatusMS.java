package com.veltera.io;

/**
 * The FileStatusMS class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusMS extends FileStatusDefault {

	/**
	 * Build a <b>FileStatusMS</b> object.
	 */
	public FileStatusMS() {
	}	 

	/**
	 * Overrides only six codes and returns each of them unchanged; all others, including the
	 * success codes, go through FileStatusDefault.
	 */
	public int map(int errorCode, String xStatus, DataStream sds, int operation) {
		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 102:		/* File mismatch */
			sds.setFileStatus("91");  sds.setStatusMessage( "file mismatch" );
			break;
		case 113 :		/* file locked */
			sds.setFileStatus("94"); sds.setStatusMessage( "file locked" );
			break;
		case 107 :   /* Record locked */
			sds.setFileStatus("94"); sds.setStatusMessage( "record locked" );
			break;
		case 130:
			// A missing file maps to "30" here, where the base class uses "35".
			sds.setFileStatus("30"); 
			sds.setStatusMessage( "missing file" );
			break;
        // A permanent I/O error maps to "95" here, where the base class uses "30".
        case 133:
             sds.setFileStatus("95"); 
             sds.setStatusMessage( "permanent I/O error" );
             break;
		case 143 :
			sds.setFileStatus("21");
			sds.setStatusMessage( "invalid delete/rewrite in sequential mode" );
			break;
		default:
            errorCode = super.map(errorCode, xStatus, sds, operation);
		}
		return errorCode;
	}	
}
