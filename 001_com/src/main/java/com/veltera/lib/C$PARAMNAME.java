/*
 * Writes the variable name of one of the caller's parameters into a text argument. parms[0] is a
 * 1-based index into the list Factory.peekCallParams(2) returns, and parms[1] receives the name.
 * It returns 1 when that entry is a non-final CobolVar with a non-empty name, and 0 otherwise,
 * leaving parms[1] unchanged.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class C$PARAMNAME implements VelteraCall {

	public Object call(Object[] parms) {
		Object[] params = Factory.peekCallParams(2);
		int result = 0;
		if (parms != null && parms.length >= 2
			&& parms[0] instanceof NumericVar && parms[1] instanceof PicX) {
			int idx = (params == null) ? 0 : ((NumericVar)parms[0]).integer();
			if (idx > 0 && idx <= params.length && params[idx -1] instanceof CobolVar
				&& !((CobolVar)params[idx -1]).isFinal()) {
				String s = ((CobolVar)params[idx -1]).getName();
				if (s != null && s.length() > 0) {
					((PicX)parms[1]).set(s);
					result = 1;
				}
			}
		}
		return Factory.getNumLiteral(result, 1, 0, false);
	}

	public void perform(int startPar, int endPar)
	{
		// no body
	}

	public void finalize()
	{
		// no body
	}
}
