/*
 * Stores the runtime version setting from Config, with "bo?" as the default, into the first
 * argument. It returns literal 0 even when no argument is given.
 */
package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class C$VERSION implements VelteraCall {

	public Object call(Object[] args) {
		if (args == null || args.length < 1) {
			// ignore
		} else {
			CobolVar ver = (CobolVar)args[0];
			ver.set(Config.a("veltera.runtime.version", "bo?"));
		}
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	public void perform(int i, int j) {
	}

	public void finalize() {
	}

}
