/*
 * Reports the calling program found by Factory.peekCall(3). It puts the caller's WithName name, or
 * else its Java class name, into the first argument and returns 1. With no caller, or a VelteRa
 * caller, it blanks the name and returns 0. A missing or non-CobolVar first argument gives -1.
 */
package com.veltera.lib_n;

import com.veltera.java.VelteRa;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.WithName;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class C$WRU implements VelteraCall {

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length < 1 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(-1L, 2, 0, false);
		}

		Object me = Factory.peekCall(3);
		// Optional second and third CobolVar arguments are zeroed before either branch runs.
		if (args.length >= 2 && args[1] instanceof CobolVar)
			((CobolVar)args[1]).set(0);
		if (args.length >= 3 && args[2] instanceof CobolVar)
			((CobolVar)args[2]).set(0);
		// An VelteRa caller counts as no caller, so the name is blanked and 0 returned.
		if (me != null && !(me instanceof VelteRa)) {
			if (me instanceof WithName) {
				((CobolVar)args[0]).set(((WithName)me).getName());
			} else {
				((CobolVar)args[0]).set(me.getClass().getName());
			}
			return Factory.getNumLiteral(1L, 2, 0, false);
		} else {
			((CobolVar)args[0]).setSpace();
			return Factory.getNumLiteral(0L, 2, 0, false);
		}
	}

	@Override
	public void perform(int arg0, int arg1) {
	}

	@Override
	public void finalize() {
	}

}
