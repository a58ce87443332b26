/*
 * Reports the byte length of one of the caller's parameters, chosen by the 1-based index in
 * parms[0] from the list given by Factory.peekCallParams(2); C$OPENSAVEBOX calls it with index 2
 * to size its data block.
 */
package com.veltera.lib_n;

import com.veltera.java.CobolVarHelper;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

public class C$PARAMSIZE  implements VelteraCall {
    /**
     * A single result field reused by every call, so each call returns the same object holding a
     * new value.
     */
    private final ICobolVar Return = new CobolVarHelper("", 16)
    	.picS9Comp("RETURN-CODE", 9, 0)
    	.get("RETURN-CODE");

    public C$PARAMSIZE() {
    }

    public Object call(Object[] parms) {
    	Object[] params = Factory.peekCallParams(2);
		// -1 stays the result for missing or non-numeric arguments and for an index outside
		// 1..params.length.
		Return.set(-1);
    	if (parms == null || parms.length < 1 || !(parms[0] instanceof NumericVar)) {   		
    	} else {
    		int i = (params == null ? 0 : ((NumericVar)parms[0]).integer() );
        	if (i > 0 && i <= params.length) {
				if (params[i-1] instanceof CobolVar) {
					Return.set(((CobolVar)params[i-1]).getLength());
				} else {
					// A parameter that is not a CobolVar reports a length of 0.
					Return.set(0);
				}
        	}
    	}
    	return Return;
    }

    public void perform(int fromPar, int toPar) {
    }

    public void finalize() {
    }
}
