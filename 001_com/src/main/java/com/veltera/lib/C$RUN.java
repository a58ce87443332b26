package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class C$RUN implements VelteraCall {
	public C$RUN() {
	}

	public void finalize() {
	}

	public void perform(int enterHash, int exitHash) {
	}

	/**
	 * Starts the command given as first parameter without waiting for it;
	 * returns 0 if it was started, -1 otherwise.
	 */
	public Object call(Object params[]) {
		int ret = -1;
		if ((params != null) && (params.length >= 1)) {
			try {
				// exec does not wait; a failure to start is caught and reported as -1.
				Runtime.getRuntime().exec(params[0].toString().trim());
				ret = 0;
			} catch (Exception e) {
			}

		}
		return Factory.getNumLiteral(ret, 5, 0, false);
	}

}
