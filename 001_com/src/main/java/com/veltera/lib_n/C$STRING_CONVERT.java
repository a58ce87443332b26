/*
 * Re-encodes the bytes of the first argument from the charset named in the third to the one named
 * in the fourth, storing the result in the second, and returns 0 on success or 1 on failure.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

public class C$STRING_CONVERT implements VelteraCall {
    public  Object call(Object[] args) {
        CobolVar[] cv = new CobolVar[args.length];
        for (int i = 0; i < args.length; i++) {
            cv[i] = (CobolVar) args[i];
        }
        return call(cv);
    }

    public CobolVar call(CobolVar[] args) {
        // Fewer than four arguments give 1, as does an unknown charset name, which makes the
        // String constructor or getBytes throw.
        if (args.length < 4) return NumericVar.literal(1.0, false);
        String inputCharset = args[2].toString().trim();
        String outputCharset = args[3].toString().trim();
        try {
            String encoded = new String(args[0].getBytes(), inputCharset);
            args[1].set(encoded.getBytes(outputCharset));
            return NumericVar.literal(0.0, false);
        } catch (Exception e) {
            return NumericVar.literal(1.0, false);
        }
    }

    public  void perform(int a, int b) {
    }

    public  void finalize() {
    }
}
