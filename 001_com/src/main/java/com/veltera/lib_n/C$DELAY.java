package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;

public class C$DELAY implements VelteraCall  {

	/** Constructor */
	public C$DELAY() {
	}

	/**
	 * This method implements C$DELAY library entry point.
	 */
	public Object call(Object[] p) {
		// Same behavior as C$SLEEP; all parameters are passed through unchanged.
		return C$SLEEP.sleep(p);
	}

	public void perform(int fromPara, int toPara) {
	}
	
	public void finalize() {
	}
}
