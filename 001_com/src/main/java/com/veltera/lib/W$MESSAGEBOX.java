/*
 * Implements a message box call: the caller passes the message text, the title and a packed
 * numeric style code, and the code unpacks that style into a default button, an icon and a button
 * type. It then shows the box and returns the shared RETURN_CODE field. Calls with too few or
 * wrongly typed arguments return zero without showing anything.
 */
package com.veltera.lib;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayMessageBox;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.GuiDef;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class W$MESSAGEBOX implements GuiDef, VelteraCall {


    /**
     * RETURN_CODE is a four-digit display field, and the same instance is returned from every
     * call.
     */
    byte[] RETURN_CODE_BYTES = Factory.getMem(4);
    NumericVar RETURN_CODE = Factory.getVarDisplayAcu(RETURN_CODE_BYTES,
        0,4,false,null,null,null,"RETURN-CODE",false,4,0,true,false,false);

    CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();


    /**
     * Each element must be a CobolVar, or the cast throws ClassCastException.
     */
    public Object call(Object a[]) {
        CobolVar[] vars = new CobolVar[a.length];

        for (int i=0; i<a.length; i++) {
            vars[i] = (CobolVar)a[i];
        }

        return call(vars);
    }
    
    private CobolVar call(CobolVar[] vars) {
        // The text argument must be a PicX. With fewer than two arguments the result is 0.
        if (vars == null || vars.length <= 1 || 
        	!(vars[0] instanceof PicX)) {
            RETURN_CODE.set(Factory.getNumLiteral(0L,1,0,false));
            return RETURN_CODE;
        }

        // The style code is needed as well, so two arguments still give 0.
        if (vars.length < 3) {
            RETURN_CODE.set(Factory.getNumLiteral(0L,1,0,false));
            return RETURN_CODE;
        }


        DisplayMessageBox box = new DisplayMessageBox (env);
        
        box.setText(((PicX)vars[0]).toString());
        box.setTitle(((PicX)vars[1]).toString());

        // the third parameter packs default button, icon and button type
        int buttons = ((NumericVar)vars[2]).integer();
        int def = -1;
        int icon = 1;
        int type = 1;

        // Flags are stripped highest first. For example, 4375 takes 4096 off for default 2,
        // leaving 279; then 256 comes off for icon 2, leaving 23; the type is then 23 % 10 + 1 =
        // 4.
        if (buttons >= 8192) {
            buttons -= 8192;
            def = 3;
        }  else if (buttons >= 4096) {                   
            buttons -= 4096;
            def = 2;
        }

        if (buttons >= 512) {
            buttons -= 512;
            icon = 3;
        } else if (buttons >= 256) {                   
            buttons -= 256;
            icon = 2;
        }


        // Without an explicit default flag, the tens digit picks the default button, so 23 gives
        // default 2.
        if (def == -1) def = (buttons / 10);

        // A remaining value of zero keeps type 1.
        if (buttons > 0) {
            type = (buttons % 10) + 1;
        }

        box.setType (type);
        box.setDefault (def);
        box.setIcon (icon);

        box.show(RETURN_CODE);

        return RETURN_CODE;
    }
    

    public void perform (int functionId, int status) {
    }

    public void finalize () {
    }
}
