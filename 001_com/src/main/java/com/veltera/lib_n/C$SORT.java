/*
 * Hands the text of the first argument to IsSort and returns 0 when it reports no errors,
 * otherwise its error code; when a second argument is given, it receives the error description.
 */
package com.veltera.lib_n;

import com.veltera.issort.IsSort;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;

import java.io.StringReader;

public class C$SORT implements VelteraCall {
    private static final ICobolVar SUCCESS = Factory.getNumLiteral(0L, 1, 0, false);

    public Object call(Object[] args) {
        if (args != null && args.length > 0) {
            IsSort iss = new IsSort(new StringReader(args[0].toString()));
            if (iss.hasErrors()) {
                NumericVar ret = Factory.getNumLiteral(iss.getErrorCode().code, 4, 0, false);
                System.out.println();
                if (args.length > 1) {
                    ((ICobolVar)args[1]).set(iss.getErrorDesc());
                }
                return ret;
            }
            return SUCCESS;
        }           
        // With no arguments the result is the SORT015U error code rather than 0.
        return Factory.getNumLiteral(IsSort.Error.SORT015U.code, 4, 0, false);
    }

    public void perform(int a, int b) {
    }

    public void finalize() {
    }
}
