/*
 * Passes the key "veltera.rm.development_mode" with "true" to Config.b, ignoring any parameters,
 * and always returns 0.
 */
package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

public class C$SETDEVELOPMENTMODE implements VelteraCall{
    final public long SUCCESS=0;
    public Object call(Object[] dummyPar){ 
        Config.b("veltera.rm.development_mode","true"); return Factory.getNumLiteral(0L,1,0,false);
    }
    public void finalize(){}
    public void perform(int dummy1,int dummy2){}

}
