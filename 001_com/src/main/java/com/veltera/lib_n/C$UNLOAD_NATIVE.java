/*
 * Unloads a native library through Factory.unloadNative. It returns literal 0 on success, and 1
 * when there isn't exactly one argument or the unload fails.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;

public class C$UNLOAD_NATIVE implements VelteraCall {

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length != 1 || !Factory.unloadNative(args[0].toString()))
			return Factory.getNumLiteral(1L, 1, 0, false);
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	@Override
	public void perform(int arg0, int arg1) {
	}

	@Override
	public void finalize() {
	}

}
