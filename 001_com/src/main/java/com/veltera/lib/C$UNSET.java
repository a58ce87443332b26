/*
 * Removes the setting named by its first argument from Config and from the system properties,
 * returning 1 in a four-byte RESULT var when Config.d accepts the built name and 0 otherwise,
 * including when no argument is given.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.ObjectVar;

public class C$UNSET implements VelteraCall {

    @Override
    public Object call(Object[] ARG) {
        ObjectVar ret = (ObjectVar) Factory.getVarObject(Factory.getMem(4),
                0, 4, false, null, null, null, "RESULT", false, 0, 0, false,
                false, false);
        if (ARG == null || ARG.length <= 0) {
            ret.set(0);
        } else {
            // The name is trimmed, lowercased, has each dash turned into an underscore and then
            // gets the Config.a() prefix, so "My-Var" becomes that prefix followed by "my_var".
            String varName = ARG[0].toString().trim().toLowerCase();
            varName = varName.replace('-', '_');
            varName = Config.a() + varName;
            if (Config.d(varName)) {
                Config.unsetProperty(varName);
                // a -D setting goes too: C$GETENV reads it
                System.clearProperty(varName);
                ret.set(1);
            } else {
                ret.set(0);
            }
        }
        return ret;
    }

    @Override
    public void finalize() {
    }

    @Override
    public void perform(int pnum, int snum) {

    }

}
