/*
 * Writes the structure passed as the first argument out as XML, to the file named by the optional
 * second argument or else to standard output. The Object[] entry point casts each argument to
 * ICobolVar and delegates to the typed overload, which returns XML_SUCCESS, or XML_BAD_ARGUMENT
 * when no argument is given.
 */
package com.veltera.lib;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.XMLStream;
import com.veltera.types.CobolNum;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class C$XML_WRITE implements VelteraCall {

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
            args = new ICobolVar [0];
        }
        return call(args);
    }

    public Object call(ICobolVar[] args) {
        if (args.length < 1) {
            return CobolNum.noo(XML_BAD_ARGUMENT, 0);
        }
        XMLStream s;
        try {
            // A structure rejected by XMLStream returns -1 and does not raise an exception; the
            // output file is not opened then.
            s = new XMLStream(args[0]);
        } catch (IllegalArgumentException e) {
            return CobolNum.noo(XML_BAD_ARGUMENT, 0);
        }
        PrintWriter pw;
        if (args.length > 1) {
            try {
                // The trimmed second argument is the output path; FileWriter creates or truncates
                // that file, and an I/O failure is wrapped in VelteraRuntimeException.
                pw = new PrintWriter(new FileWriter(args[1].toString().trim()));
            } catch (IOException e) {
                throw new VelteraRuntimeException(e);
            }
        } else {
            pw = new PrintWriter(System.out);
        }
        s.writeToPrintWriter(pw);
        // Only the file writer is closed, which also flushes it; the wrapper around standard
        // output is left open so System.out stays usable.
        if (args.length > 1) {
            pw.close();
        }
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
