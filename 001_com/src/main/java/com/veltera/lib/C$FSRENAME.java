/*
 * Renames a file for a COBOL caller. The source and destination names come from the first two
 * arguments, trimmed. It returns a one-digit status and, when a third argument exists, stores the
 * same status there.
 */
package com.veltera.lib;

import com.veltera.io.IndexFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class C$FSRENAME implements VelteraCall {

	@Override
	public Object call(Object[] args) {
		// A null array goes on as a null typed array. The typed overload answers that with status
		// 2.
		if (args == null) {
			return call((CobolVar[]) null);
		}
		CobolVar[] _args = new CobolVar[args.length];
		for (int i = 0; i < args.length; i++) {
			_args[i] = (CobolVar)args[i];
		}
		return call(_args);
	}

	public CobolVar call(CobolVar[] args) {
		if (args==null || args.length<=1) {
			// Status 2 means fewer than two arguments, so there is no source or destination to
			// work with.
			return Factory.getNumLiteral(2L, 1,0,false);
		}

		String src  = args[0].toString().trim();
		String dest = args[1].toString().trim();
		int result = IndexFile.getDefaultDynamicFile(src).rename(src, dest);
		// rename reports success with 1, the caller gets 0 on success and 1 on failure
		int retCode = result == 1 ? 0 : 1;
		if (args.length>2) {
			args[2].set(retCode);
		}
		return Factory.getNumLiteral(retCode, 1,0,false);
	}

	@Override
	public void finalize() {}

	@Override
	public void perform(int par1, int par2) {}
}
