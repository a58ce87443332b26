/*
 * Unloads loaded programs by name and returns CallLoader.unloadClass's numeric result as a
 * literal. The first argument holds one name, or several names separated by line feeds, and
 * Factory.prepareCallName normalizes each one.
 */
package com.veltera.lib_n;

import com.veltera.rts.CallLoader;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.NumericVar;

public class C$UNLOAD implements VelteraCall {

	public Object call(Object[] args) {
		String[] clzName = null;
		if (args != null && args.length > 0) {
			String clz = args[0].toString().trim();
			// A "*" or blank argument passes null, while no argument at all passes an empty array.
			if (clz.equals("*") || clz.length() == 0) {
				clzName = null;
			} else {
				String[] clzens = clz.split("\\x0a");
				clzName = new String[clzens.length];
				for (int i = 0; i < clzens.length; i++) {
					clzName[i] = Factory.prepareCallName(clzens[i]);
				}
			}
		} else {
			clzName = new String[0];
		}

		return NumericVar.literal(CallLoader.unloadClass(clzName), false);
	}


	public void perform(int a, int b) {
	}

	public void finalize() {
	}

}
