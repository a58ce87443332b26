/*
 * Runs one GUI operation chosen by the numeric op code in the first argument, against the GUI
 * environment captured when the instance is built. Op codes 1, 256 and 257 take an optional window
 * handle: 1 refreshes that window, 256 and 257 switch inquire buffering on and off for it. Codes
 * 512 and 513 disable and enable the UI. A missing or non-numeric op code, an unknown code or a
 * bad handle gives 0. The same 4-byte result variable is returned on every call.
 */
package com.veltera.lib;

import com.veltera.gui.Constants;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.ObjectVar;

public class W$FLUSH implements Constants, VelteraCall {

	private int op_code;
	/**
	 * Because the result lives in a field, a caller that keeps the returned variable sees it
	 * overwritten by later calls on this instance.
	 */
	byte[] resultMem = Factory.getMem(4);
	ObjectVar result = Factory.getVarObject(resultMem, 0, 4, false, null, null, null,
			"RESULT", false, 0, 0, false, false, false);
	CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
	
	public Object call(Object[] args) {
		CobolVar[] vars;
		if (args != null) {
			vars = new CobolVar[args.length];
			for (int i = 0; i < args.length; i++)
				vars[i] = (CobolVar) args[i];
		} else {
			vars = new CobolVar[0];
		}
		return call(vars);
	}
	
	private CobolVar call(CobolVar[] args) {
		if (args == null || args.length <= 0 || !(args[0] instanceof NumericVar)) {
			result.set(0);
			return result;
		}
		op_code = ((NumericVar) args[0]).integer();
		result.set(1);
		switch (op_code) {
		case 1:
		case 256:
		case 257:
			// Three or more arguments are rejected for these op codes.
			if (args.length > 2) {
				result.set(0);
				break;
			}
			// With only the op code, 256 and 257 also just refresh all windows; buffering changes
			// only when a handle is given.
			if (args.length == 1) {
				env.refreshAll();
				break;
			}
			if (!isHandle(args[1])) {
				result.set(0);
				break;
			}
			Object hawnd;
			// A handle that resolves to null or to a non-window object fails with 0.
			if (!((hawnd = getId(args[1])) instanceof DisplayWindow)) {
				result.set(0);
				break;
			}
			DisplayWindow win = (DisplayWindow) hawnd;
			if (op_code == 1) {
				env.refreshWin(win);
			} else if (op_code == 256) {
				env.setInquireBuffered(win, true);
			} else if (op_code == 257) {
				env.setInquireBuffered(win, false);
			}
			break;
		// Extra arguments are ignored for 512 and 513.
		case 512:
			env.disableUI();
			break;
		case 513:
			env.enableUI();
			break;
		default:
			result.set(0);
			break;
		}
		// Success paths leave the result at 1; failure paths set it to 0.
		return result;
	}

	public void finalize() {
	}

	@Override
	public void perform(int id, int isStop) {
	}
	
	// gestione handler
	private boolean isHandle(CobolVar arg) {
		// Accepts exactly the two variable types that getId can resolve.
		return arg instanceof ObjectVar || arg instanceof NumericVar;
	}

	private Object getId(CobolVar var) {
		Object h = null;
		if (var instanceof ObjectVar)
			h = (((ObjectVar) var).getId());
		else if (var instanceof NumericVar)
			h = (UserHandles.getId(var.toint()));
		return h;
	}

	private void setId(CobolVar var, Object h) {
		if (var instanceof ObjectVar)
			((ObjectVar) var).setId(h);
		else if (var instanceof NumericVar)
			UserHandles.ssetId(h);
	}	
}
