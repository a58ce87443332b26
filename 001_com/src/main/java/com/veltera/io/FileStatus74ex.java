/*
 * Translates internal error codes into a DataStream's file status, message and extended status for
 * one dialect. It overrides a fixed set of codes and passes every other code to
 * FileStatusDefault.map. The caller's extended status is stored first, but each overridden case
 * here then writes its own extended status over it. The returned value is the input code, except 0
 * for codes 202 and 203 and whatever the base mapping returns for delegated codes.
 */
package com.veltera.io;

/**
 * The FileStatus74ex class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatus74ex extends FileStatusDefault {

	/**
	 * Build a <b>FileStatus74ex</b> object.
	 */
	public FileStatus74ex() {
	}	 

	/**
	 * The operation number matters only for code 101. xStatus may be null or empty, in which case
	 * nothing is stored before the switch.
	 */
	public int map(int errorCode, String xStatus, DataStream sds, int operation) {
		if( xStatus != null && xStatus.length() > 0 )
			sds.setExtendedStatus(xStatus); 
		switch (errorCode) {
		case 101:
			// Every listed operation group gives status 91 with extended status 02, and any other
			// operation gives 91 with 00. Example: code 101 with operation 7 sets 91/02, while
			// operation 10 falls to the default and sets 91/00.
			switch (operation)
			{
			case 3:
				sds.setFileStatus("91");
				sds.setExtendedStatus( "02" );
				break;
			case 4:
			case 5:
				sds.setFileStatus("91");
				sds.setExtendedStatus( "02" );
				break;
			case 6:
			case 7:
			case 8:
			case 9:
			case 262:
			case 263:
			case 264:
				sds.setFileStatus("91");
				sds.setExtendedStatus( "02" );
				break;
			default:
				sds.setFileStatus("91");
				sds.setExtendedStatus( "00" );
				break;
			}
			// The message is the same for all operations, so only the extended status tells the
			// operation groups apart.
			sds.setStatusMessage( "file not open" );
			break;
		case 102:		/* File mismatch */
			sds.setFileStatus("94");  
			sds.setStatusMessage( "file mismatch" );
			sds.setExtendedStatus( "00" );
			break;
		case 113:		/* file locked */
			sds.setFileStatus("93"); 
			sds.setStatusMessage( "file locked" );
			sds.setExtendedStatus( "00" );
			break;
		case 141:		
			sds.setFileStatus("93");
			sds.setStatusMessage( "file closed with lock" );
			sds.setExtendedStatus( "03" );
			break;
		case 142:
			sds.setFileStatus("95");
			sds.setStatusMessage( "invalid open mode" );
			sds.setExtendedStatus( "09" );
			break;
		case 135:		/* File already open */
			sds.setFileStatus("92");
			sds.setStatusMessage( "already open" );
			sds.setExtendedStatus( "00" );
			break;
		case 129:
			sds.setFileStatus("9C");
			sds.setStatusMessage( "no more locks available" );
			sds.setExtendedStatus( "00" );
			break;
		case 131:
			sds.setFileStatus("90");
			sds.setStatusMessage( "invalid permission" );
			sds.setExtendedStatus( "07" );
			break;
		case 130:
			sds.setFileStatus("94");
			sds.setStatusMessage( "missing file" );
			sds.setExtendedStatus( "20" );
			break;
		case 133:
			sds.setFileStatus("94");
			sds.setStatusMessage( "missing file or permanent I/O error" );
			sds.setExtendedStatus( "20" );
			break;
		case 136:
			sds.setFileStatus("90");
			sds.setStatusMessage( "file not open for INPUT or I-O" );
			sds.setExtendedStatus( "01" );
			break;
		case 137:
			sds.setFileStatus("90");
			sds.setStatusMessage( "file not open for OUTPUT or I-O" );
			sds.setExtendedStatus( "01" );
			break;
		case 138:
			sds.setFileStatus("90");
			sds.setStatusMessage( "file not open for I-O" );
			sds.setExtendedStatus( "01" );
			break;

		case 139:
			sds.setFileStatus("00");
			sds.setStatusMessage("invalid write");
			sds.setExtendedStatus( "00" );
			break;

		case 202:
			sds.setFileStatus("00");
			sds.setStatusMessage( "optional file created" );
			sds.setExtendedStatus( "00" ); 
			// Resetting errorCode makes the method return 0, as for a successful call, although
			// the message still names the optional-file event.
			errorCode = 0;
			break;

		case 203:
			sds.setFileStatus("00");
			sds.setExtendedStatus( "00" );
			sds.setStatusMessage( "optional file missing" ); 
			errorCode = 0;
			break;

		case 112:
			sds.setFileStatus("96");
			sds.setExtendedStatus("00");
			sds.setStatusMessage( "No current record defined" );
			break;
		case 107:
			sds.setFileStatus("99");
			sds.setStatusMessage( "record locked" );
			sds.setExtendedStatus( "00" );
			break;
		case 143:
			sds.setFileStatus("90");
			sds.setStatusMessage( "Invalid delete/rewrite in sequential mode" );
			sds.setExtendedStatus( "02" );
			break;        
		default:
			// Delegated codes get the base translation, which stores xStatus again and supplies
			// the return value, for example 134 for a code it does not know.
			errorCode = super.map(errorCode, xStatus, sds, operation);
			break;
		}
		return errorCode;
	}	
}
