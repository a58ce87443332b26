/*
 * Centres a window named by a handle argument and always returns the literal 0, whether or not a
 * window was found. The Object[] entry point casts every argument to CobolVar and then calls the
 * typed overload.
 */
package com.veltera.lib;

import com.veltera.gui.server.DisplayWindow;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

public class W$CENTER_WINDOW implements VelteraCall {

	public Object call(Object[] args) {
		if (args == null)
			args = new Object[0];

		final CobolVar[] vars = new CobolVar[args.length];
		// A non-CobolVar argument throws ClassCastException here.
		for (int i = 0; i < args.length; i++)
			vars[i] = (CobolVar) args[i];

		return call(vars);
	}

	public CobolVar call(CobolVar[] args) {
		Object h = null;
		if (args != null && args.length >= 1) {
			h = getId(args[0]);
			if (h instanceof DisplayWindow) {
				DisplayWindow win = (DisplayWindow) h;
				// A position is passed only with exactly two arguments and a numeric second one;
				// any other shape uses the default centring.
				if (args.length == 2 && args[1] instanceof NumericVar) {
					int position = ((NumericVar) args[1]).integer();
					win.centerScreen(position);
				} else
					win.centerScreen();
			}
		}
		return Factory.getNumLiteral(0L, 1, 0, false); 
	}
	
	public void finalize() {
		// Empty
	}

	public void perform(int id, int isStop) {
		// Empty
	}	
	/**
	 * An ObjectVar holds its object directly, a NumericVar is looked up as a handle number, and
	 * any other type yields null.
	 */
	private Object getId(CobolVar var) {
		Object h = null;
		if (var instanceof ObjectVar)
			h = (((ObjectVar) var).getId());
		else if (var instanceof NumericVar)
			h = (UserHandles.getId(var.toint()));
		return h;
	}

}
