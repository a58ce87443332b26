package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

/**
  Reads a single keystroke from the current GUI environment and stores it
  into the item passed as first argument.
  */
public class W$GETC implements Constants, VelteraCall{

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
     */
    public Object call(Object[] object) {
        if(object==null){
            return call((CobolVar[])null);
        }
        CobolVar[] vars = new CobolVar[object.length];
        for(int i = 0; i < object.length; i++){
            vars[i] = (CobolVar)object[i];
        }
        return call(vars);
    }

    private CobolVar call(CobolVar[] vars) {
        
        // The key is stored straight into the caller's first argument; with no argument nothing is
        // read.
        if(vars!=null && vars.length>0 && vars[0] instanceof CobolVar){
            ScrFactory.getGUIEnviroment().getChar((CobolVar)vars[0]);
        }
        // The literal 0 is always returned, whether or not a key was read.
        return Factory.getNumLiteral(0,1,0,false);
    }

    public void finalize(){}

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#perform(int, int)
     */
    public void perform(int arg0, int arg1){
	
    }
    
    
    
}
