/*
 * Names the last operation on the file the runtime used last, writing text such as Open, ReadNext
 * or Commit into the first argument. The method returns 2 when the first argument is missing or
 * not a CobolVar. It returns 0 in every other case, including no file or an unknown operation
 * code, where the field is blanked.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class C$GETLASTFILEOP implements VelteraCall {
	private static final long SUCCESS = 0;
	private static final long INVALID_PARAMETERS = 2;

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length <= 0 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
		}
		CobolVar osFileName = (CobolVar) args[0];
		BaseFile file = BaseFile.getLastUsedFile();
		if (file == null) {
			osFileName.set("");
			return Factory.getNumLiteral(SUCCESS, 1, 0, false);
		}
		int lastOp = file.getLastOp();
		// Bit value 2 of the access mode selects the Random names for write, rewrite and delete.
		// For example, mode 3 has it set and gives WriteRandom, while mode 1 gives Write.
		int mode = file.getAccessMode() ;
		// 262..264 are the read codes 6..8 with 0x100 set
		switch (lastOp) {
		case 1 :
			osFileName.set("Open");
			break;
		case 2 :
			osFileName.set("Close");
			break;
		case 3 :
			if ((mode&2) == 2)
				osFileName.set("WriteRandom");
			else
				osFileName.set("Write");
			break;
		case 4:
			if ((mode&2) == 2)
				osFileName.set("RewriteRandom");
			else
				osFileName.set("Rewrite");
			break;
		case 5 :
			if ((mode&2) == 2)
				osFileName.set("DeleteRandom");
			else
				osFileName.set("Delete");
			break;
		case 6 :
		case 262 :
			osFileName.set("ReadNext");
			break;
		case 7 :
		case 263 :
			osFileName.set("ReadPrevious");
			break;
		case 8 :
		case 264 :
			osFileName.set("ReadRandom");
			break;
		case 9 :
			osFileName.set("Start");
			break;
		case 10 :
			osFileName.set("Unlock");
			break;
		case 11 :
			osFileName.set("DeleteFile");
			break;
		case 12:
			osFileName.set("StartTransaction");
			break;
		case 13:
			osFileName.set("Commit");
			break;
		case 14:
			osFileName.set("Rollback");
			break;
		case 15:
			osFileName.set("Recover");
			break;
		default :
			osFileName.set("");
			break;
		}
		return Factory.getNumLiteral(SUCCESS, 1, 0, false);
	}

	@Override
	public void finalize() {}

	@Override
	public void perform(int par1, int par2) {}
}
