package com.veltera.lib;

import com.veltera.java.VelteRa;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.WithName;
import com.veltera.types.CobolVar;

/**
 * Returns the caller's name in the first argument, with code 1 when found, 0 when not found, and
 * -1 on a bad first argument.
 */
public class C$WRU implements VelteraCall {

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
     */
    public Object call(Object[] ARG) {
        if (ARG != null && ARG.length >= 1 && ARG[0] instanceof CobolVar) {
            // the program that called C$WRU, three levels down the call stack
            Object caller = Factory.peekCall(3);
            if (ARG.length >= 2 && ARG[1] instanceof CobolVar) {
                ((CobolVar)ARG[1]).set(0);//send empty
            }
            if (ARG.length >= 3 && ARG[2] instanceof CobolVar) {
                ((CobolVar)ARG[2]).set(0);//send empty
            }
            // A caller that is an VelteRa instance counts as no program caller, so the name is
            // blanked and 0 is returned.
            if (caller != null && !(caller instanceof VelteRa)) {
                if (caller instanceof WithName) {
                    ((CobolVar)ARG[0]).set(((WithName)caller).getName());
                } else {
                    ((CobolVar)ARG[0]).set(caller.getClass().getName());
                }
                return Factory.getNumLiteral(1L, 2, 0, false);
            }
            ((CobolVar)ARG[0]).setSpace();
            return Factory.getNumLiteral(0L, 2, 0, false);
        }
        return Factory.getNumLiteral(-1L, 2, 0, false);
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
