package com.veltera.lib;

import com.veltera.rts.VelteraCall;

/**
 * Delays the execution of the current process.
 */
public class C$DELAY implements VelteraCall {

	public C$DELAY() {
	}
	
	public Object call(Object[] p) {
		// Same behaviour as C$SLEEP; the parameters go through unchanged.
		return C$SLEEP.sleep(p);
	}

	public void finalize() {
	}

	public void perform(int startLine, int statement) {
	}

}
