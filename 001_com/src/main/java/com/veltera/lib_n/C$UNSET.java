package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.ObjectVar;

/**
 * Removes the configuration property named by the argument, lower-cased with hyphens turned
 * into underscores; returns 1 when it was set, else 0.
 */
public class C$UNSET implements VelteraCall {

	public Object call(Object[] args) {
		ObjectVar ret = Factory.getVarObject(Factory.getNotOptmzdMem(4), 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);
		if (args == null || args.length <= 0) {
			// No argument gives 0.
			ret.set(0);
		} else {
			String clz = Config.a() + args[0].toString().trim().toLowerCase().replace('-', '_');
			if (Config.d(clz)) {
				Config.unsetProperty(clz);
				// a -D setting goes too: C$GETENV reads it
				System.clearProperty(clz);
				ret.set(1);
			} else
				ret.set(0);
		}
		return ret;
	}

	public void perform(int i, int j) {
	}

	public void finalize() {
	}

}
