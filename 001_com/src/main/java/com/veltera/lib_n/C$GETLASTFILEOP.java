/*
 * Reports, as text in the caller's first argument, the last operation done on the last file used.
 * It returns 0 on success and 2 when the first argument is missing or is not a CobolVar.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

/**
 * The C$GETLASTFILEOP subprogram returns the last operation performed 
 * on the last file used.
 */
public class C$GETLASTFILEOP implements VelteraCall {

	private static final long SUCCESS = 0;
	private static final long INVALID_PARAMETERS = 2;

	/**
	 * Finalizes this object.
	 */
	public void finalize() {
	}

	/**
	 * Not used.
	 */
	public void perform(int parNum, int exitAfter) {
	}

	public Object call(Object[] args) {
		if (args == null || args.length <= 0 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0,
					false /* unsigned */);
		}
		CobolVar op = (CobolVar)args[0];

		BaseFile last = BaseFile.getLastUsedFile();

		// When no file has been used yet, the result is an empty string and still success.
		if (last == null) {
			op.set("");
			return Factory.getNumLiteral(SUCCESS, 1, 0, false /* unsigned */);
		}

		int lastop = last.getLastOp();
		int amode = last.getAccessMode();

		// bit 2 of the access mode marks random access
		switch(lastop) {
		case 1:	
			op.set("Open");
			break;
		case 2:
			op.set("Close");
			break;
		case 3:
			// For example, access mode 3 gives 3 & 2 = 2 and so WriteRandom, while mode 1 gives
			// Write; Rewrite and Delete follow the same test.
			if ((amode & 2) == 2) {
				op.set("WriteRandom");
			} else {
				op.set("Write");
			}
			break;
		case 4:
			if ((amode & 2) == 2) {
				op.set("RewriteRandom");
			} else {
				op.set("Rewrite");
			}
			break;
		case 5:
			if ((amode & 2) == 2) {
				op.set("DeleteRandom");
			} else {
				op.set("Delete");
			}
			break;
		// Codes 262 to 264 are 256 plus 6 to 8 and produce the same names as 6 to 8.
		case 262:
		case 6:	
			op.set("ReadNext");
			break;
		case 263:
		case 7:
			op.set("ReadPrevious");
			break;
		case 264:
		case 8:
			op.set("ReadRandom");
			break;
		case 9:
			op.set("Start");
			break;
		case 10:
			op.set("Unlock");
			break;
		case 11:
			op.set("DeleteFile");
			break;
		case 12:
			op.set("StartTransaction");
			break;
		case 13:
			op.set("Commit");
			break;
		case 14:
			op.set("Rollback");
			break;
		case 15:
			op.set("Recover");
			break;
		// An unrecognised code yields an empty string but still returns success.
		default:
			op.set("");
			break;
		}

		return Factory.getNumLiteral(SUCCESS, 1, 0, false /* unsigned */);
	}
}
