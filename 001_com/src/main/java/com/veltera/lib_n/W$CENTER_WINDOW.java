package com.veltera.lib_n;

import com.veltera.gui.server.DisplayWindow;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

/**
 * 
 * Implementation of the W$CENTER_WINDOW call.
 * 
 * 
 */
public class W$CENTER_WINDOW implements VelteraCall {

	/**
	 * Function <em>W$CENTER_WINDOW</em>.
	 * 
	 * @param param An array of Objects as arguments for this function. The first is the handle for the window
	 * to be centered, the second (optional) numeric argument is passed on to the centering.
	 * @return A numeric literal with the return value of this function.
	 */
	public Object call(Object[] param) {
		if (param == null)
			param = new Object[0];
		CobolVar[] p = new CobolVar[param.length];
		for (int i = 0; i < param.length; i ++) {
			p[i] = (CobolVar) param[i]; 
		}
		return call(p);
	}
	
	/**
	 * Function <em>W$CENTER_WINDOW</em>.
	 * 
	 * @param param An array of CobolVar objects as arguments for this function. The first is the handle for the window
	 * to be centered, the second (optional) numeric argument is passed on to the centering.
	 * @return A numeric literal with the return value of this function.
	 */
	public CobolVar call(CobolVar[] param) {
		Object w;
		// Nothing is centered when the first argument does not resolve to a DisplayWindow, yet 0
		// is still returned.
		if (param != null && param.length >= 1 && (w = getId(param[0])) instanceof DisplayWindow) {
			// The numeric variant is used only with exactly two arguments; any further arguments
			// fall back to the plain centering.
			if (param.length == 2 && param[1] instanceof NumericVar) {
				((DisplayWindow) w).centerScreen(((NumericVar) param[1]).integer());
			} else {
				((DisplayWindow) w).centerScreen();
			}
		}
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	/**
	 * Return the object associated with the handle variable
	 * 
	 * @param var the handle variable
	 * @return the correspondent object 
	 */
	private Object getId(CobolVar var) {
		// An ObjectVar carries its object directly, while a numeric value is looked up as a user
		// handle; other types yield null.
		if (var instanceof ObjectVar)
			return ((ObjectVar) var).getId();
		if (var instanceof NumericVar)
			return UserHandles.getId(var.toint());
		return null;
	}

	public void finalize() {
	}

	public void perform(int arg0, int arg1) {
	}
}
