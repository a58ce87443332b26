package com.veltera.lib;

/**
 * What the menu and status bar routines (C$MBAR, C$RBMENU, C$SBAR, C$OPENSAVEBOX) take from the
 * tool-bar routine: the exception value an item's text names.
 */
public class C$TBAR {

	/**
	 * The exception value of text goes to value[0]: a number is itself, a function key F1 to
	 * F12 its number (the function keys' exception values); any other text gives 0. The key's
	 * name comes back, to be shown beside the item ("" for a plain number).
	 */
	public static String getExceptionValueStr(String text, float[] value) {
		String s = text == null ? "" : text.trim();
		try {
			value[0] = Float.parseFloat(s);
			return "";
		} catch (NumberFormatException e) {
		}
		String u = s.toUpperCase();
		if (u.length() > 1 && u.length() <= 3 && u.charAt(0) == 'F') {
			try {
				int n = Integer.parseInt(u.substring(1));
				if (n >= 1 && n <= 12) {
					value[0] = n;
					return u;
				}
			} catch (NumberFormatException e) {
			}
		}
		value[0] = 0;
		return s;
	}
}
