/*
 * Base for file routines. call picks the doWork overload that matches the argument count and
 * stores its long status in a RETURN-CODE binary field, then returns that field. Subclasses supply
 * all three overloads. Null or empty arguments give RET_NOTFOUND.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.File;
import java.io.IOException;

public abstract class CBLFileBase implements VelteraCall {
	
	static final long 
			OPT_KEEP_MOD_TIME = 0x0001,
			RET_NOTFOUND = 14605L,
			RET_INVDIR = 14596L,
			RET_SUCCESS = 0L,
			RET_DIR = 0x3915,
			RET_EXISTS = 0x3924,
			RET_NOPERM = 0x3925;

	/**
	 * Each instance creates its own field once, so every call returns the same object and
	 * overwrites the value it held before.
	 */
	final NumericVar RETURN_CODE;

	{
		RETURN_CODE = Factory.getVarBinary(Factory.getMem(8), 0, 8, false,
				null, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
	}

	public Object call(Object[] args) {
		if (args != null) {
			switch (args.length) {
			case 1:
				RETURN_CODE.set(doWork((CobolVar)args[0]));
				break;
			case 2:
				RETURN_CODE
						.set(doWork((CobolVar)args[0], (CobolVar)args[1]));
				break;
			case 0:
				RETURN_CODE.set(RET_NOTFOUND);
				break;
			// Four or more arguments pass only the first three to doWork.
			default:
				RETURN_CODE.set(doWork((CobolVar)args[0], (CobolVar)args[1],
						(CobolVar)args[2]));
				break;
			}
		} else {
			RETURN_CODE.set(RET_NOTFOUND);
		}
		return RETURN_CODE;
	}

	public void perform(int from, int to) {
	}

	public void finalize() {
	}

	abstract long doWork(CobolVar par0);

	abstract long doWork(CobolVar par0, CobolVar par1);

	abstract long doWork(CobolVar par0, CobolVar par1, CobolVar par2);

	/**
	 * Counts a path as valid when getCanonicalPath succeeds, and the file need not exist.
	 */
	static boolean isValidFilePath(File f) {
		try {
			f.getCanonicalPath();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
