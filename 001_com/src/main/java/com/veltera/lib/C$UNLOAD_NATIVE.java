/*
 * Asks Factory.unloadNative to unload the single name it is given, and returns 0 when that
 * succeeds or 1 otherwise.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class C$UNLOAD_NATIVE implements VelteraCall {

    @Override
    public Object call(Object[] ARG) {
        // With any argument count other than one, unloadNative is not called at all.
        if (ARG == null || ARG.length != 1 || !Factory.unloadNative(ARG[0].toString())) {
            return Factory.getNumLiteral(1L, 1, 0, false);
        }
        return Factory.getNumLiteral(0L, 1, 0, false);
    }

    @Override
    public void finalize() {
    }

    @Override
    public void perform(int pnum, int snum) {
    }

}
