/*
 * Writes the name of one of the caller's parameters into a text field: parms[0] gives a 1-based
 * index into the list from Factory.peekCallParams(2), and parms[1] receives the name. The returned
 * numeric literal is 1 when a name was written and 0 otherwise.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

public class C$PARAMNAME  implements VelteraCall {
    public C$PARAMNAME() {
    }

    public Object call(Object[] parms) {
    	Object[] params = Factory.peekCallParams(2);
        int res = 0;
    	if (parms == null || parms.length < 2 
    			|| !(parms[0] instanceof NumericVar)
				|| !(parms[1] instanceof PicX)) {   		
    	} else {
        	// A null parameter list forces index 0, which fails the range check; for example index
        	// 2 with three parameters reads params[1].
        	int i = (params == null ? 0 : ((NumericVar)parms[0]).integer() );
        	if (i > 0 && i <= params.length) {
        		// Parameters that are not CobolVar, are final, or have a null or empty name leave
        		// the target untouched and the result at 0.
        		if (params[i-1] instanceof CobolVar && !((CobolVar)params[i-1]).isFinal()) {
        			String name = ((CobolVar)params[i-1]).getName();
        			if (name != null && name.length() > 0) {
            			((PicX)parms[1]).set(name);
            			res = 1;
        			}
				}
        	}
    	}
    	return Factory.getNumLiteral(res,1,0,false);
    }

    public void perform(int fromPar, int toPar) {
    }

    public void finalize() {
    }
}
