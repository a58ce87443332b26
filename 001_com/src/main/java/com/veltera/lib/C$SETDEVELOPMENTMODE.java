/*
 * Passes the key "veltera.rm.development_mode" and the value "true" to Config.b, ignores every
 * argument, and always returns 0.
 */
package com.veltera.lib;

import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class C$SETDEVELOPMENTMODE implements VelteraCall {
	public final long SUCCESS = 0L;

	public Object call(Object[] argv) {
		Config.b("veltera.rm.development_mode", "true");
                return Factory.getNumLiteral(SUCCESS,1,0,false);
	}

	public void perform(int parNum, int wParNum) { }

	public void finalize() {
	}
}
