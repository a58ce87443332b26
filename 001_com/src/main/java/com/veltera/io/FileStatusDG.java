/*
 * Maps internal error codes to another dialect's file status values in a DataStream, overriding a
 * set of codes and passing the rest to FileStatusDefault.map. Most cases here set only the file
 * status and message. The extended status therefore keeps the xStatus stored at the start, or
 * whatever the stream already held, unless a case writes one explicitly. Codes 200, 202 and 203
 * report 00 and return 0, and the other overridden codes are returned unchanged.
 */
package com.veltera.io;

/**
 * The FileStatusDG class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusDG extends FileStatusDefault {

	/**
	 * Build a <b>FileStatusDG</b> object.
	 */
	public FileStatusDG() {
	}	 

	public int map(int errorCode, String xStatus, DataStream sds, int operation) {

		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 101:
			// Operation 10 gives 91 and every other operation gives 92. Only the listed groups
			// also set extended status 02, so operation 10 or any unlisted operation leaves the
			// extended status untouched.
			switch (operation)
			{
			case 3:
				sds.setFileStatus("92");
				sds.setExtendedStatus( "02" );
				break;
			case 4:
			case 5:
				sds.setFileStatus("92");
				sds.setExtendedStatus( "02" );
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 262:
			case 263:
			case 264:
				sds.setFileStatus("92");
				sds.setExtendedStatus( "02" );
				break;
			case 10:
				sds.setFileStatus("91");
				break;
			default:
				sds.setFileStatus("92");
				break;
			}
			sds.setStatusMessage( "file not open" );
			break;
		case 102:		/* File mismatch */
			sds.setFileStatus("9A");  
			sds.setStatusMessage( "file mismatch" );
			break;
		case 104:
			sds.setFileStatus("97");
			sds.setStatusMessage( "too many files open" );
			sds.setExtendedStatus( "10" );
			break;
		case 113:		/* file locked */
			sds.setFileStatus("94"); 
			sds.setStatusMessage( "file locked" );
			break;
		case 135:		/* File already open */
			sds.setFileStatus("91");
			sds.setStatusMessage( "already open" );
			break;
		// Codes 136, 137 and 138 share one mapping, status 92 with extended 01, so they cannot be
		// told apart from the result.
		case 136:
		case 137:
		case 138:
			sds.setFileStatus("92");
			sds.setStatusMessage( "file not open for I-O" ); 
		sds.setExtendedStatus( "01" );
		break;
		case 129:
			sds.setFileStatus("9C");
			sds.setStatusMessage( "no more locks available" );
			break;
		case 131:
			sds.setFileStatus("91");
			sds.setStatusMessage( "invalid permission" );
			sds.setExtendedStatus( "07" );
			break;
		case 130:
			sds.setFileStatus("91");
			sds.setStatusMessage( "missing file" );
			break;
		case 200:
			sds.setFileStatus("00");
			sds.setStatusMessage( "duplicate key detected" );
			// Returning 0 turns the duplicate-key report into a success value for the caller,
			// while the message still records it.
			errorCode = 0;
			break;
		case 202 :
			sds.setFileStatus("00"); 
			sds.setStatusMessage( "optional file created" );
			errorCode = 0;
			break;

		case 203:
			sds.setFileStatus("00");
			sds.setStatusMessage( "optional file missing" );
			errorCode = 0;
			break;

		case 107:
			sds.setFileStatus("94");
			sds.setStatusMessage( "record locked" );
			break;
		case 112:
			sds.setFileStatus("92");
			sds.setStatusMessage( "No current record defined" );
			break;
		case 141    :
			sds.setFileStatus("92");
			sds.setStatusMessage( "file closed with lock" );
			break;
		case 142 :
			sds.setFileStatus("91"); 
			sds.setStatusMessage("invalid open mode");
			sds.setExtendedStatus("09");
			break;
		case 143 : sds.setFileStatus("92"); 
		sds.setStatusMessage("Invalid delete/rewrite in sequential mode"); 
		break;

		default:
			// Unlisted codes take the base translation, and its return value (0, 134 or the code)
			// becomes this method's result.
			errorCode = super.map(errorCode, xStatus, sds, operation);
		break;
		}
		return errorCode;
	}	
}
