/*
 * Returns BaseFile's lock id as a 7-digit numeric literal with no decimals, or 0 when no file has
 * been used yet or when reading the id throws.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

public class C$LOCKPID
    implements	VelteraCall
{
    public Object call(Object[] params )
    {   long lockid = 0;
        if( BaseFile.getLastUsedFile() != null) {
            try {
                lockid = BaseFile.getLockId();
            } catch ( Exception e ) {
                /* ignore exception */
            }
        }
        return Factory.getNumLiteral(lockid,7,0,false);
    }

    public void perform(int op, int limit) {}

    public void finalize() {}
    
}
