package com.veltera.debugger;

import java.util.HashMap;
import java.util.Map;

/** What the debugger's views share: the constants of the program whose listing is built. */
public class DebugUtilities {
	private static final Map<String, String> compilerConsts = new HashMap<String, String>();

	private DebugUtilities() {
	}

	/**
	 * Takes the constants of a program (NAME=value in hexadecimal, as its debugging information
	 * holds them), in addition to those kept or in their place.
	 */
	public static synchronized void setCompilerConsts(String[] props, boolean add) {
		if (!add)
			compilerConsts.clear();
		if (props == null)
			return;
		for (String p : props) {
			int eq = p.indexOf('=');
			if (eq < 0) {
				compilerConsts.put(p.toUpperCase(), "");
				continue;
			}
			String hex = p.substring(eq + 1);
			StringBuilder v = new StringBuilder();
			for (int i = 0; i + 1 < hex.length(); i += 2)
				v.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
			compilerConsts.put(p.substring(0, eq).toUpperCase(), v.toString());
		}
	}
}
