/*
 * Implements the C$DECRYPT entry point by calling C$ENCRYPT.enDeCrypt with its boolean argument
 * set to true, and returns the outcome as a numeric literal. The Object[] form casts every
 * parameter to ICobolVar and forwards to the typed overload. A null or empty array gives -1.
 */
package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types_n.NumericVar;

/**
 * Class that allows data decrypting through C$ENCRYPT.
 */
public class C$DECRYPT implements VelteraCall, RuntimeErrorsNumbers {

	/**
	 * This method implements C$DECRYPT library entry point.
	 */
    public Object call(Object[] params) {
        if (params != null && params.length > 0) {
            ICobolVar[] vars = new ICobolVar[params.length];
            for (int icnt = 0; icnt < params.length; icnt++) {
                vars[icnt] = (ICobolVar)params[icnt];
            }
            return call(vars);
        }
        return NumericVar.literal(-1.0, false);
    }

    public Object call(ICobolVar[] params) {
        long result;
        // With fewer than three parameters the result is -1. A fourth parameter is optional and is
        // passed as null when absent.
        if (params.length > 2) {
            if (params.length > 3) {
                result = C$ENCRYPT.enDeCrypt(params[0], params[1], params[2], true, params[3]);
            } else {
                result = C$ENCRYPT.enDeCrypt(params[0], params[1], params[2], true, null);
            }
        } else {
            result = -1L;
        }
        return NumericVar.literal(result, false);
    }

    public void perform(int fromPara, int toPara) {
    }
    
    public void finalize() {
    }
}
