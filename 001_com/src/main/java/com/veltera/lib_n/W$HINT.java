/*
 * Passes hint text, position and flags to the GUI factory for the window active on the calling
 * thread. call(Object[]) casts the arguments and delegates to call(CobolVar[]). That method
 * returns the shared RESULT field.
 */
package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.BaseGUIWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

import java.io.IOException;

/**
  Shows a hint (tooltip) in the thread's active window.
  <p>
  Arguments: hint text, optional x, optional y, optional flags.
  Returns 1 when the hint was shown, 0 otherwise.
*/
public class W$HINT implements Constants, VelteraCall {
    
    /**
     * RESULT is one 4-byte field reused by every call, so each call overwrites the value the
     * previous one returned.
     */
    private Memory RESULT_MEM = Factory.getNotOptmzdMem(4);
    private ObjectVar RESULT = Factory.getVarObject(RESULT_MEM,0,4,false,null, null, null,"RESULT",false,0,0,false,false,false);
    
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
        // With no arguments, or no active window for this thread, nothing is shown and 0 is
        // returned.
        if(vars!=null && vars.length!=0){
            BaseGUIWindow base = ScrFactory.getGUIEnviroment().getThreadActiveWindow();
            if(base!=null){
                String content = vars[0].toString();
                // Missing or non-numeric optional arguments keep their default of 0; arguments
                // (text, 10) show the hint at x=10, y=0 with flags 0.
                float x = 0,y = 0;
                int flags = 0;
                if(vars.length>1 && vars[1] instanceof NumericVar ){
                    x = (float)vars[1].tofloat();
                }
                if(vars.length>2 && vars[2] instanceof NumericVar ){
                    y = (float)vars[2].tofloat();
                }
                if(vars.length>3 && vars[3] instanceof NumericVar ){
                    flags = vars[3].toint();
                }
                try{
                    // The hint is tied to the active window by its object id; an I/O failure is
                    // reported through ScreenUtility and gives 0.
                    ScreenUtility.getGuiFactory().showHint(content,x,y,flags,base.getTheObjectId());
                    RESULT.set(1);
                }catch(IOException e){
                    ScreenUtility.handleIOException(e);
                    RESULT.set(0);
                }
                return RESULT;
            }
        }
        RESULT.set(0);
        return RESULT;
    }

    public void perform(int arg0, int arg1){}

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#finalize()
     */
    public void finalize() {
    }

}
