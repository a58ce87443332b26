/*
 * Holds the base translation from internal numeric error codes to a two-character file status, a
 * message and an extended status written into a DataStream; each subclass reaches it through
 * super.map. The int overload first stores any caller extended status, then handles codes that
 * already carry a two-character status, then switches on the code. Many branches supply a default
 * extended status only when the caller gave none. It returns 0 for success or warning codes, 134
 * for unknown codes and the input code otherwise; the Exception overload turns an exception into a
 * code and reuses the int overload.
 */
package com.veltera.io;

/**
 * The FileStatusDefault class manages the VM's internal and external
 * <i>ISAM</i> status codes translations. Furthermore the
 * FIle System dependent status codes are taken into account.<br>
 * This class represents the iS-COBOL Files
 * Status Error values.<br>
 * These constants depend upon the operations issued.<br>
 */
public class FileStatusDefault implements FileStatus {

    /**
     * Build a <b>FileStatusDefault</b> object.
     */
    public FileStatusDefault() {
    }

    /**
     * When xStatus is null or empty, nothing is stored here and a case may write its own default
     * extended status.
     */
    public int map(int errorCode, String xStatus, DataStream sds , int operation)  {
    	if( xStatus != null && xStatus.length() > 0 )
    		sds.setExtendedStatus(xStatus); 
    	// ecc is the returned value. Every branch assigns it, so a new case must set it too or the
    	// return will not compile.
    	int ecc;
    	/*
    	 * Controlla prima se l'errorCode è un valore a due byte, poichè per
    	 * questi codici non serve interpretazione come visto sotto
    	 */
    	if ( ( errorCode & 0x7FFF0000 ) == 0x7FFF0000 ) {
    		 // A code with bits 16 to 30 all set carries a ready status in its low 16 bits: the
    		 // high byte is the first character and the low byte the second. Example: 0x7FFF3232
    		 // gives "22" and returns the code, while 0x7FFF3030 gives "00" and returns 0, because
    		 // only the first character is tested. Bit 31 is not part of the test.
    		 int upper = ( errorCode & 0xFF00 ) >>> 8;
    		 sds.setFileStatus(  "" + (char)upper + (char)(errorCode & 0xFF) );
    		 // The message is cleared because no text is known for a ready-made status.
    		 sds.setStatusMessage("");
    		 return (upper=='0')?0:errorCode;
    	}    	
        switch (errorCode) {
		case 101:
			// The status depends on the operation group, and the message names write,
			// rewrite/delete or start/read. Operations outside these groups report 42 "file not
			// open" and keep any stored extended status. Example: code 101, operation 5, no
			// xStatus gives 49 with extended 02.
			switch (operation)
			{
			case 3: 
				sds.setFileStatus("48");
				sds.setStatusMessage( "wrong open mode or access mode for write" );
				// xStatus is tested again so that a caller-supplied extended status stored at the
				// start is not overwritten by the default 02.
				if ( xStatus == null || xStatus.length() == 0 )
				    sds.setExtendedStatus( "02" );
				break;
			case 4: 
			case 5:
				sds.setFileStatus("49");
				sds.setStatusMessage( "wrong open mode or access mode for rewrite/delete" );
				if ( xStatus == null || xStatus.length() == 0 )
				    sds.setExtendedStatus( "02" );
				break;
			case 6:
			case 7: 
			case 8: 
			case 9:
			case 262: 
			case 263: 
			case 264:
				sds.setFileStatus("47");
				sds.setStatusMessage( "wrong open mode or access mode for start/read" );
				if ( xStatus == null || xStatus.length() == 0 )
				    sds.setExtendedStatus( "02" );
				break;
			default:
				sds.setFileStatus("42");
				sds.setStatusMessage( "file not open" );
			}
			ecc    = 101;
			break;
		case 102:		
			sds.setFileStatus("39");  
			sds.setStatusMessage( "file mismatch" );
			ecc    = 102;
			break;
		case 113:		/* file locked */
			sds.setFileStatus("61");
			sds.setStatusMessage( "file locked" );
			ecc    = 113;
			break;
		case 141:		
			sds.setFileStatus("38");
			sds.setStatusMessage( "file closed with lock" );
			ecc    = 141;
			break;
		case 135:		/* File already open */
			sds.setFileStatus("41");
			sds.setStatusMessage( "already open" );
			ecc    = 135;
			break;
		case 129:
			sds.setFileStatus("53");
			sds.setStatusMessage( "no more locks available" );
			ecc    = 129;
			break;
		case 131:
			sds.setFileStatus("37");
			sds.setStatusMessage( "invalid permission" );
			if ( xStatus == null || xStatus.length() == 0 )
			    sds.setExtendedStatus( "07" );
			ecc    = 131;
			break;
		case 130:
			sds.setFileStatus("35");
			sds.setStatusMessage( "missing file" );
			ecc    = 130;
			break;
		case 133:
			sds.setFileStatus("30");
			sds.setStatusMessage( "permanent I/O error" );
			ecc    = 133;
			break;
		case 136:
			sds.setFileStatus("47");
			sds.setStatusMessage( "file not open for INPUT or I-O" );
			if ( xStatus == null || xStatus.length() == 0 )
			    sds.setExtendedStatus( "01" );
			ecc    = 136;
			break;
		case 137:
			sds.setFileStatus("48");
			sds.setStatusMessage( "file not open for OUTPUT or I-O" );
			if ( xStatus == null || xStatus.length() == 0 )
			    sds.setExtendedStatus( "01" );
			ecc    = 137;
			break;
		case 138:
			sds.setFileStatus("49");
			sds.setStatusMessage( "file not open for I-O" );
			if ( xStatus == null || xStatus.length() == 0 )
			    sds.setExtendedStatus( "01" );
			ecc    = 138;
			break;
		case 139:
			sds.setFileStatus("24");
			sds.setStatusMessage( "invalid write" );
			ecc    = 139;
			break;
		case 142:
			sds.setFileStatus("37");
			sds.setStatusMessage( "invalid open mode" );
			if ( xStatus == null || xStatus.length() == 0 )
			    sds.setExtendedStatus( "09" );
			ecc    = 142;
			break;
		case 202 :
			sds.setFileStatus("05");
			sds.setStatusMessage( "optional file created" );
			// Informational codes set ecc to 0, so the return value signals no error even though
			// the file status is 05 rather than 00.
			ecc    = 0;
			break;

		case 203:
			sds.setFileStatus("05");
			sds.setStatusMessage( "optional file missing" );
			ecc    = 0;
			break;

		case 112:
			sds.setFileStatus("46");
			sds.setStatusMessage( "no current record defined" );
			ecc    = 112;
			break;
		case 107:
			sds.setFileStatus("51");
			sds.setStatusMessage( "record locked" );
			ecc    = 107;
			break;
		case 147  :
			sds.setFileStatus("9N");
			sds.setStatusMessage( "Network error" );
			ecc = 147;
			break;
		case 149  : 
			sds.setFileStatus("9X");
			sds.setStatusMessage( "Encryption's key missing" );
			ecc = 149;
			break;
        case 122:
            sds.setFileStatus("9E");
            sds.setStatusMessage( "transaction error" );
            ecc = 122;
            break;
	    case 126:  
            sds.setFileStatus("9B");
            sds.setStatusMessage( "operation not permitted" );
            ecc = 126;
            break;
	    case 140:  
            sds.setFileStatus("9D");
            sds.setStatusMessage( "no remappable error" );
            ecc = 140;
            break;
        case 103:
            // The second character of this status is a lowercase g.
            sds.setFileStatus("9g");
            sds.setStatusMessage( "Bad key description" );
            ecc = 103;
            break;
        case 104:
            sds.setFileStatus("94");
            sds.setStatusMessage( "too many files open" );
            // Unlike the defaulted cases, extended status 10 is written even when xStatus was
            // supplied, replacing it.
            sds.setExtendedStatus( "10" );
            ecc = 104;
            break;
	    case 105:  
            sds.setFileStatus("98");
            sds.setStatusMessage( "file corrupt" );
            ecc = 105;
            break;
			
		case 143 : 
		    sds.setFileStatus("43");
			sds.setStatusMessage( "invalid delete/rewrite in sequential mode" );
    		ecc = 143;
    		break;        
		case 110 : sds.setFileStatus("10");
		sds.setStatusMessage( "end/begin of file" );
		ecc    = 110;
		break; /* sequential read: End of file reached */
		case 111    : sds.setFileStatus("23");
		sds.setStatusMessage( "no record found" );
		ecc    = 111;
		break; /* key not found for READ KEY operation */
		case 200      : sds.setFileStatus("02"); 
		          sds.setStatusMessage( "duplicate key detected" );
		          // Codes 200, 201, 205 and 206 report a non-zero status such as 02 or 04 but
		          // return 0.
		          ecc = 0;
			      break; /* duplicate key found */
		case 201    : sds.setFileStatus("04");  
		          sds.setStatusMessage( "wrong record length in read" );
		          ecc = 0;
			      break; /* Differing record length */
		case 205    : sds.setFileStatus("0D"); 
		          sds.setStatusMessage( "command execution failed" );
		          ecc = 0;  
			      break;
        case 206   : 
		          sds.setFileStatus("07"); 
		          sds.setStatusMessage( "non-reel/unit device" );
		          ecc = 0;  
			      break;
        case 100   : 
		        sds.setFileStatus("22"); 
		        sds.setStatusMessage( "duplicate record" );
                ecc = 100;  
			    break;
		case 145 :
		        sds.setFileStatus("44");
		        sds.setStatusMessage( "boundary violation" );
		        ecc = 145;
		        break;
		default:
			// An unknown code builds its status from '9' plus the character whose code point
			// equals errorCode, so 65 gives "9A". The extended status is overwritten with the
			// decimal code, and 134 is returned instead of the input.
			sds.setFileStatus("9" + (char)errorCode);
			sds.setStatusMessage( "unknown error" );
			sds.setExtendedStatus( ""+ errorCode );
		    ecc = 134;
		    break;
		}
        return ecc;
	}	
    
    /**
     * Converts an exception into a status. A CobolIOException keeps its own error number; any
     * other exception is first translated by JavaToVelteraError.
     */
    public int map(Exception e, DataStream sds, int operation) {
    	// A CobolIOException already holds an internal error number, so it is mapped directly with
    	// an empty extended status.
    	if ( e instanceof CobolIOException )
    		return map(((CobolIOException)e).getErrNum(), "", sds, operation);
    	// Any other exception is first turned into an internal code.
    	int errCode = JavaToVelteraError.map(e);
    	// Code 134 bypasses the int overload, whose default branch would put "134" in the extended
    	// status. Here the exception message, or "Unknown" when it is null, fills both the message
    	// and the extended status.
    	if ( errCode == 134 ) {
    		sds.setFileStatus( "9" + (char)errCode );
    		sds.setStatusMessage( e.getMessage() != null ? e.getMessage() : "Unknown" );
    		sds.setExtendedStatus( e.getMessage() != null ? e.getMessage() : "Unknown" );
    		return 134;
    	} else {
    		return map(errCode, "", sds, operation);
    	}
    }
}
