/*
 * Turns the optional first argument into a list of call names and returns, as a numeric literal,
 * what CallLoader.unloadClass gives for that list.
 */
package com.veltera.lib;

import com.veltera.rts.CallLoader;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.NumericVar;

public class C$UNLOAD implements VelteraCall {

    @Override
    public Object call(Object[] ARG) {
        String[] toUnload = null;
        if (ARG == null || ARG.length <= 0) {
            toUnload = new String[0];
        } else {
            String arg0 = ARG[0].toString().trim();
            // An argument of "*" or a blank one leaves the list null, unlike no argument, which
            // passes an empty array; other text is split at newline characters, so two names on
            // two lines give two entries.
            if (!arg0.equals("*") && arg0.length() != 0) {
                String[] sp = arg0.split("\\x0a");
                toUnload = new String[sp.length];
                for (int i=0; i<sp.length; ++i) {
                    toUnload[i] = Factory.prepareCallName(sp[i]);
                }
            }
        }
        return NumericVar.literal(CallLoader.unloadClass(toUnload), false);
    }

    @Override
    public void finalize() {
    }

    @Override
    public void perform(int pnum, int snum) {
    }

}
