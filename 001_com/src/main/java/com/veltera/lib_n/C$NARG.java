package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

/**
 * Gives the number of arguments the calling program received (the second memory model's twin of
 * com.veltera.lib.C$NARG).
 * CALL "C$NARG" USING NUM-ARGS.
 */
public class C$NARG implements VelteraCall {

	public Object call(Object[] args) {
		// depth 1 is this routine, 2 the program that called it
		Object[] params = Factory.peekCallParams(2);
		if (args != null && args.length > 0 && args[0] instanceof CobolVar)
			((CobolVar) args[0]).set(params == null ? 0 : params.length);
		return Factory.getNumLiteral(0, 1, 0, false);
	}

	public void perform(int startPar, int endPar) {
	}

	public void finalize() {
	}
}
