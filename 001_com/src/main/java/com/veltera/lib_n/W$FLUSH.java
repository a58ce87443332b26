/*
 * Runs one GUI operation chosen by a numeric code in the first argument. Code 1 refreshes windows,
 * 256 and 257 switch a window's redirected inquire between buffered and unbuffered mode, and 512
 * and 513 disable and enable UI updates. The Object[] entry point casts each argument to CobolVar
 * and delegates to the private call. The result is the RESULT field, set to 1 on success and 0 on
 * any rejected input.
 */
package com.veltera.lib_n;

import com.veltera.gui.Constants;
import com.veltera.gui.server.CobolGUIEnvironment;
import com.veltera.gui.server.DisplayWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.ObjectVar;

public class W$FLUSH implements Constants, VelteraCall {
	
	/**
	 * RESULT lives in this 4-byte memory, so every call on one instance returns the same object,
	 * overwritten by the next call.
	 */
	Memory resultMem = Factory.getNotOptmzdMem(4);
	ObjectVar RESULT = Factory.getVarObject(resultMem, 0, 4, false, null,
			null, null, "RESULT", false, 0, 0, false, false, false);
	
	CobolGUIEnvironment env = ScrFactory.getGUIEnviroment();
	
	/**
	 * Function <em>W$FLUSH</em>.
	 * 
	 * @param param an array of Objects as arguments for this function
	 * @return the RESULT variable with the return value of this function
	 */
	public Object call(Object[] param) {
		CobolVar [] p;
		if(param != null) {
			p = new CobolVar [param.length];
			for(int i = 0; i < param.length; i++)
				p[i] = (CobolVar) param[i];
		} else {
			p = new CobolVar [0];
		}
		return call(p);
	}

	/**
	 * Holds only the code of the most recent call; it is read within that call's switch.
	 */
	private int op_code;

	private CobolVar call(CobolVar[] param) {
		// A missing or non-numeric code returns 0 without touching the environment.
		if(param == null || param.length <= 0 || !(param[0] instanceof NumericVar)) {
			RESULT.set(0);
			return RESULT;
		}
		op_code = ((NumericVar) param[0]).integer();
		RESULT.set(1);
		Object gid = null;
		switch(op_code) {
			case 1: // flush buffered screen updates
			case 256: // set redirected inquire to buffered mode
			case 257: // set redirected inquire to unbuffered mode
				// These codes take at most one handle, so three or more arguments give 0.
				if(param.length > 2) {
					RESULT.set(0);
					break;
				}
				// Without a handle, all three codes refresh every window, so 256 and 257 change no
				// inquire mode here.
				if(param.length == 1) {
					env.refreshAll();
					break;

				}
				// An ObjectVar carries the object itself, while a NumericVar is looked up in
				// UserHandles.
				if(!isHandle(param[1])) {
					RESULT.set(0);
					break;
				}
				gid = getId(param[1]);
				if(!(gid instanceof DisplayWindow)) {
					RESULT.set(0);
					break;
				}
				DisplayWindow dw = (DisplayWindow) gid;
				if(op_code == 1) {
					env.refreshWin(dw);
				} else if(op_code == 256) {
					env.setInquireBuffered(dw, true);
				} else if(op_code == 257) {
					env.setInquireBuffered(dw, false);
				}
				break;

			// Codes 512 and 513 ignore any further arguments and always leave RESULT at 1.
			case 512: // disable updates
				env.disableUI();
				break;

			case 513: // enable updates
				env.enableUI();
				break;
			
			default:
				RESULT.set(0);
				break;
		}
		// Success paths leave RESULT at 1; the error paths set it to 0.
		return RESULT;
	}

	public void finalize() {
	}

	public void perform(int arg0, int arg1) {
	}

	private boolean isHandle(CobolVar var) {
		return (var instanceof ObjectVar) || (var instanceof NumericVar);
	}

	private Object getId(CobolVar var) {
		if(var instanceof ObjectVar) {
			return ((ObjectVar) var).getId();
		}
		else if(var instanceof NumericVar) {
			return UserHandles.getId(var.toint());
		}
		else {
			return null;
		}
	}

	@SuppressWarnings("unused")
	private void setId(CobolVar var, Object id) {
		if(var instanceof ObjectVar) {
			((ObjectVar) var).setId(id);
		}
		else if(var instanceof NumericVar) {
			UserHandles.ssetId(id);
		}
	}

}
