package com.veltera.lib_n;

import com.veltera.rts.Config;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.ObjectVar;

/**
 * Returns 1 when the configuration property named by the argument, lower-cased with hyphens turned
 * into underscores, is found by Config.d, else 0.
 */
public class C$UNSET implements VelteraCall {

	public Object call(Object[] args) {
		ObjectVar ret = Factory.getVarObject(Factory.getNotOptmzdMem(4), 0, 4, false, null, null, null, "RESULT", false, 0, 0, false, false, false);
		if (args == null || args.length <= 0) {
			// No argument gives 0.
			ret.set(0);
		} else {
			String clz = args[0].toString().trim().toLowerCase();
			if (Config.d(Config.a() + clz.replace('-', '_')))
				ret.set(1);
			else
				ret.set(0);
		}
		return ret;
	}

	public void perform(int i, int j) {
	}

	public void finalize() {
	}

}
