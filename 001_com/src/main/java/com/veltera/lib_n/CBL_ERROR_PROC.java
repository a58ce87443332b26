package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

/*
 * Sets the error procedure through Factory.setErrorProc.
 * 
 * CBL_ERROR_PROC(operation-code, name-length, program-name)
 * 		the program name is cut to name-length characters
 * CBL_ERROR_PROC(operation-code, program-name)
 * 		the whole program name is used
 * 
 * Returns 0 on success, 1 when the arguments don't match either form.
 */
public class CBL_ERROR_PROC implements VelteraCall {

    @Override
    public Object call(Object[] params) {
    	if (params == null) {
    		return call((CobolVar[])null);
    	} else {
    		CobolVar vars[] = new CobolVar[params.length];
    		for (int i=0; i<params.length; i++) {
    			vars[i] = (CobolVar)params[i];
    		}
    		return call(vars);
    	}
    }

    private CobolVar call(CobolVar[] params) {
    	if (params != null && params.length == 3) {
			// With three arguments, the name is cut to the given length. substring throws if that
			// length is negative or longer than the name.
			Factory.setErrorProc(params[0].toint(),params[2].toString().substring(0, params[1].toint()));
			return NumericVar.ZERO;
		} else if (params != null && params.length == 2) {
			// With two arguments, the whole untrimmed name is passed on.
			Factory.setErrorProc(params[0].toint(),params[1].toString());
			return NumericVar.ZERO;
		}
		// Any other argument count returns 1.
		return NumericVar.literal(1.0, false);
    }

	@Override
	public void finalize() {/* empty method */}

	@Override
	public void perform(int arg, int i) {/* empty method */}

}
