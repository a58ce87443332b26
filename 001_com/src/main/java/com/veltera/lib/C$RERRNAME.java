/*
 * Writes the last used file's OS path and logical name into a PicX first parameter, as in "path
 * (name)". The public call converts each parameter to CobolVar and hands off to the private
 * overload, which returns this instance's RESULT.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolNum;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class C$RERRNAME implements VelteraCall {

	/**
	 * These four bytes hold RESULT, a binary numeric of nine digits.
	 */
	byte resultBytes[] = Factory.getMem(4);
	NumericVar RESULT = Factory.getVarBinary(resultBytes, 0, 4, false, null, null, 
			null, "RESULT", false, 9, 0, true, false, false);
	
	public C$RERRNAME() {
	}

	public void finalize() {
	}

	public void perform(int enterHash, int exitHash) {
	}

	public Object call(Object params[]) {
		CobolVar vars[] = null;
		if (params == null)
			return call((CobolVar[])null);
		vars = new CobolVar[params.length];
		for (int i = 0; i < params.length; i++)
			vars[i] = (CobolVar) params[i];
		return call(vars);
	}

	private CobolVar call(CobolVar vars[]) {
		// RESULT belongs to the instance, so it is reset on every call and the caller gets 0 even
		// when nothing is written.
		RESULT.set(CobolNum.noo(0L, 0), false, false);
		
		if ((vars != null) && (vars.length > 0)
				&& (vars[0] instanceof PicX)) {
			BaseFile f = BaseFile.getLastUsedFile();
			if (f != null) {
				vars[0].set(f.getOsPath() + " (" + f.getLogicName() + ")");
			}
		}
		return RESULT;
	}
}
