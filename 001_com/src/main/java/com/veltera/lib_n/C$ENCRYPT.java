package com.veltera.lib_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.types_n.NumericVar;

/**
 * Encodes an item; C$DECRYPT gives it back with the same key.
 */
public class C$ENCRYPT implements VelteraCall {

    public Object call(Object[] params) {
        long result = -1L;
        // item, length and key; a fourth item, when given, is taken as the initial vector
        if (params != null && params.length > 2) {
            result = enDeCrypt((ICobolVar)params[0], (ICobolVar)params[1], (ICobolVar)params[2], false,
                    params.length > 3 ? (ICobolVar)params[3] : null);
        }
        return NumericVar.literal(result, false);
    }

    /** The same cipher as the default model's C$ENCRYPT. */
    public static long enDeCrypt(ICobolVar item, ICobolVar length, ICobolVar key, boolean decrypt, ICobolVar extra) {
        return com.veltera.lib.C$ENCRYPT.enDeCrypt(item, length, key, decrypt, extra);
    }

    public void perform(int fromPara, int toPara) {
    }

    public void finalize() {
    }
}
