/*
 * Stores in its first argument the string Config.a returns for the key veltera.runtime.version and
 * the given default, and returns 0 whether or not an argument was passed.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class C$VERSION implements VelteraCall {

    @Override
    public Object call(Object[] ARG) {
        if (ARG != null && ARG.length >= 1) {
            CobolVar ret = (CobolVar) ARG[0];
            ret.set(Config.a("veltera.runtime.version", "bo?"));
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
