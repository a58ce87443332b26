/*
 * Shows a message box built from COBOL arguments: the first argument is the text, the second the
 * title, and the third a numeric style that is decoded into default button, icon and button type.
 * The button pressed is reported through the 4-digit RETURN-CODE variable, which is also the
 * return value. A call with fewer than two arguments, or whose first argument is not a PicX, sets
 * RETURN-CODE to zero and shows nothing.
 */
package com.veltera.lib_n;

import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayMessageBox;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.GuiDef;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.PicX;

public class W$MESSAGEBOX implements GuiDef, VelteraCall {
	
	Memory returnCodeMem = Factory.getNotOptmzdMem(4);
	NumericVar RETURN_CODE = Factory.getVarDisplayAcu(returnCodeMem, 0, 4, false, null, null, null, "RETURN-CODE", false, 4, 0, true, false, false);
	CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();

	public W$MESSAGEBOX() {
	}
        
	public Object call(Object[] argv) {
    	CobolVar[] cv = new CobolVar[argv.length];
    	for (int i = 0; i < argv.length; ++i) {
    		cv[i] = (CobolVar)argv[i];
    	}
    	
    	return call(cv);
    }

    private CobolVar call(CobolVar[] args) {
	int titleId=-1;
        int textId=-1;
        if (args != null && args.length > 1 && args[0] instanceof PicX) {
	    // With text and title but no style argument, no box is shown and RETURN-CODE is zero.
	    if (args.length < 3) {
		RETURN_CODE.set(
		    Factory.getNumLiteral(0L, 1, 0, false));
		return RETURN_CODE;
	    }
	    DisplayMessageBox msg = new DisplayMessageBox(env);
	    msg.setText(((PicX)args[0]).toString());
	    msg.setTitle(((PicX)args[1]).toString());
	    int msgType = ((NumericVar)args[2]).integer();
	    int defaultButton = -1;
	    int icon = 1;
	    int type = 1;
	    // the style value packs default button, icon and button type
	    if (msgType >= 8192) {
		msgType -= 8192;
		defaultButton = 3;
	    } else if (msgType >= 4096) {
		msgType -= 4096;
		defaultButton = 2;
	    }
	    if (msgType >= 512) {
		msgType -= 512;
		icon = 3;
	    } else if (msgType >= 256) {
		msgType -= 256;
		icon = 2;
	    }
	    // The tens digit picks the default button only when neither high flag was set. For
	    // example, 21 gives default 2 and type 2 (units digit 1 plus one), 0 gives default 0 and
	    // type 1, and 4377 gives default 2, icon 2 and type 6.
	    if (defaultButton == -1) {
		defaultButton = msgType / 10;
	    }
	    if (msgType > 0) {
		type = msgType % 10;
		type++;
	    }
	    msg.setType(type);
	    msg.setDefault(defaultButton);
	    msg.setIcon(icon);
	    msg.show(RETURN_CODE);
        } else {
	    RETURN_CODE.set(
		Factory.getNumLiteral(0L, 1, 0, false));
	}
        return RETURN_CODE;
    }

    public void finalize() {
    }

    public void perform(int verb, int id) {
    }
}
