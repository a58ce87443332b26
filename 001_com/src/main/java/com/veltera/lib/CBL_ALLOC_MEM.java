/*
 * Allocates a byte array whose size comes from the second argument and stores it in the first, an
 * ObjectVar, through setId.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

public class CBL_ALLOC_MEM implements VelteraCall {

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
     */
    public Object call(Object[] ARG) {
        // Each argument is cast to CobolVar, so a non-CobolVar argument throws ClassCastException
        // before any check.
        if (ARG == null) {
            return call((CobolVar [])null);
        }
        CobolVar [] rargs = new CobolVar [ARG.length];
        for (int i=0; i<ARG.length; ++i) {
            rargs[i] = (CobolVar)ARG[i];
        }
        return call(rargs);
    }

    public CobolVar call(CobolVar [] args) {
        // Exactly three arguments are required, though the third is never read; a rejected call
        // returns the same 0 as a successful one.
        if (args == null || args.length != 3
            || !(args[1] instanceof NumericVar)
            || !(args[0] instanceof ObjectVar)) {
            return Factory.getNumLiteral(0L, 1, 0, false);
        }
        ObjectVar objVar = (ObjectVar) args[0];
        objVar.setId(new byte [((NumericVar)args[1]).integer()]);
        return Factory.getNumLiteral(0L, 1, 0, false);
    }

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#finalize()
     */
    public void finalize() {
    }
    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#perform(int, int)
     */
    public void perform(int pnum, int snum) {
    }

}
