/*
 * Returns the byte length of one of the caller's parameters, chosen by a 1-based index in parms[0]
 * into the list Factory.peekCallParams(2) returns. The result is -1 for a missing or out-of-range
 * index and 0 when that entry is not a CobolVar. The same Return variable is reused and returned
 * on every call.
 */
package com.veltera.lib;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

public class C$PARAMSIZE implements VelteraCall
{
	private final ICobolVar Return = new CobolVarHelper("",0).picS9Comp("RETURN-CODE",9,0).get("RETURN-CODE");

	public Object call(Object[] parms)
	{
		Object[] params = Factory.peekCallParams(2);
		Return.set(-1); // set default to 'parameter not found'
		if (parms != null && parms.length >= 1 && parms[0] instanceof NumericVar)
		{
			// A null parameter list forces index 0, which fails the range check and keeps -1.
			int idx = (params == null) ? 0 : ((NumericVar)parms[0]).integer();
			if (idx > 0 && idx <= params.length)
			{
				if (params[idx -1] instanceof CobolVar)
					Return.set(((CobolVar)params[idx -1]).getLength());
				else
				{
					// not a CobolVar: returns 0
					Return.set(0);
				}
			}
		}
		return Return;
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
