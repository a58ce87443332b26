package com.veltera.io;

/**
 * The FileStatus85 class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatus85 extends FileStatusDefault {

	/**
	 * Build a <b>FileStatus85</b> object.
	 */
	public FileStatus85() {
	}	

	/**
	 * Overrides only the three lock-related codes and returns errorCode for them; everything else
	 * gets the default mapping, including its returned code.
	 */
	public int map(int errorCode, String xStatus, DataStream sds, int operation) {
		
		// For the three overridden codes the extended status stays whatever the caller supplied,
		// because none of these cases sets it.
		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 113 :		/* file locked */
			sds.setFileStatus("93");  
			sds.setStatusMessage( "file locked" );
			return errorCode;
		case 107 :   /* Record locked */
			sds.setFileStatus("99");
			sds.setStatusMessage( "record locked" );
			return errorCode;
		case 129:      /* No more locks available */
			sds.setFileStatus("9C");
			sds.setStatusMessage( "no more locks available" );
			return errorCode;
		}
		return super.map(errorCode, xStatus, sds, operation);
	}	
}
