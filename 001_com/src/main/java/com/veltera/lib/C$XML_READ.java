/*
 * Reads XML into the structure passed as the first argument, from the file named by the optional
 * second argument or else from standard input. The Object[] entry point casts every argument to
 * ICobolVar and hands off to the typed overload, which returns XML_SUCCESS after reading or
 * XML_BAD_ARGUMENT when no argument is given.
 */
package com.veltera.lib;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.XMLStream;
import com.veltera.types.CobolNum;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class C$XML_READ implements VelteraCall {

    final static long XML_SUCCESS = 1L;
    final static long XML_BAD_ARGUMENT = -1L;

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
     */
    public Object call(Object[] ARG) {
        ICobolVar [] args;
        if (ARG != null) {
            args = new ICobolVar [ARG.length];
            for (int i=0; i<ARG.length; ++i){
                args[i] = (ICobolVar) ARG[i];
            }
        } else {
            // A null argument array becomes an empty one, so the typed overload answers
            // XML_BAD_ARGUMENT instead of failing on a null array.
            args = new ICobolVar [0];
        }
        return call(args);
    }

    public Object call(ICobolVar[] args) {
        if (args.length < 1) {
            return CobolNum.noo(XML_BAD_ARGUMENT, 0);
        }
        XMLStream s = new XMLStream(args[0]);
        InputStream in;
        if (args.length > 1) {
            // The path is trimmed of surrounding whitespace; a file that cannot be opened raises
            // VelteraRuntimeException wrapping the I/O error.
            try {
                in = new FileInputStream(args[1].toString().trim());
            } catch (IOException e) {
                throw new VelteraRuntimeException(e);
            }
        } else {
            in = System.in;
        }
        s.readFromStream(in);
        return CobolNum.noo(XML_SUCCESS, 0);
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
