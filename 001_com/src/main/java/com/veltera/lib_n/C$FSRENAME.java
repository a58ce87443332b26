/*
 * Renames a file through the default dynamic file handler chosen for the old name and returns a
 * one-digit unsigned literal: 2 when fewer than two arguments arrive, otherwise 0 when the
 * handler's rename returns 1 and 1 for any other result. The Object[] entry point casts each
 * element to CobolVar and delegates to the typed overload.
 */
package com.veltera.lib_n;

import com.veltera.io.IndexFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class C$FSRENAME implements VelteraCall {

	@Override
	public void finalize() {
	}

	@Override
	public void perform(int parNum, int exitAfter) {
	}

	public Object call(Object[] params) {
		if (params == null) {
			return call((CobolVar[]) null);
		}
		CobolVar[] cobArgs = new CobolVar[params.length];
		for (int n = 0; n < params.length; n++) {
			cobArgs[n] = (CobolVar) params[n];
		}
		return call(cobArgs);
	}

	public CobolVar call(CobolVar[] args) {

		if (args == null || args.length <= 1) {
			return Factory.getNumLiteral((long) 2, 1, 0,
					false /* unsigned */);
		}

		// Both names are trimmed, so trailing padding in the caller's fields never reaches the
		// rename.
		String oldFilename = args[0].toString().trim();
		String newFilename = args[1].toString().trim();
		boolean invert = args.length > 3 && "I".equalsIgnoreCase(args[3].toString());

		int ret = IndexFile.getDefaultDynamicFile(oldFilename).rename(
				oldFilename, newFilename);
		// the invert flag is read but not applied
		ret = (ret == 1) ? 0 : 1;

		// An optional third argument receives the same status that is returned.
		if (args.length > 2) {
			args[2].set(ret);
		}

		return Factory.getNumLiteral((long) ret, 1, 0, false /* unsigned */);
	}
}
