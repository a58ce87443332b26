/*
 * Reports whether the program named by the single argument is loaded in the CallManager: 1 if
 * found, 0 if it is absent or there is no manager, and -1 for any other argument count.
 */
package com.veltera.lib;

import com.veltera.rts.CallManager;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.LeveledRecursiveCall;

public class C$PROGINMEM implements VelteraCall {

	@Override
	public void perform(int functionID, int numcall) {
	}

	@Override
	public Object call(Object[] arguments) {
		if (arguments != null && arguments.length == 1) {
			CallManager calls = Factory.getCalls();
			Object call;
			if (calls == null || (call = calls.get(Factory.prepareCallName(arguments[0].toString()))) == null) {
				return Factory.getNumLiteral(0L, 1, 0, false);
			} else if (call instanceof LeveledRecursiveCall) {
				// A leveled recursive entry counts as loaded only while it has a most recent
				// instance.
				if ((((LeveledRecursiveCall) call).getMostRecent()) == null) {
					return Factory.getNumLiteral(0L, 1, 0, false);
				} else {
					return Factory.getNumLiteral(1L, 1, 0, false);
				}
			}
			return Factory.getNumLiteral(1L, 1, 0, false);
		}
		return Factory.getNumLiteral(-1L, 1, 0, false);
	}

	@Override
	public void finalize() {
	}
}
