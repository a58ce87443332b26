/*
 * Creates the directory named by the first parameter, with surrounding blanks trimmed, and returns
 * a one-digit numeric literal: 0 when mkdir reports success, 1 when it fails or no parameter is
 * given.
 */
package com.veltera.lib_n;

import com.veltera.rts.File;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

public class C$MAKEDIR
    implements	VelteraCall
{
    public Object call(Object[] parms )
    {
        boolean status = false;
        if( parms != null && parms.length >= 1 ) {
            File dir = File.get(parms[0].toString().trim());
            status = dir.mkdir();
        }
        if(status)
        {
            return Factory.getNumLiteral(0L, 1,0, false);
        }else
        {
            return Factory.getNumLiteral(1L, 1,0, false);
        }
    }

    public void perform(int op, int limit) {}

    public void finalize() {}
    
}
