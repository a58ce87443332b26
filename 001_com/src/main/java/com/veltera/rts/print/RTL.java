package com.veltera.rts.print;

import java.text.Bidi;

/**
 * Right-to-left text: a string holding right-to-left runs is turned into visual order before it
 * is drawn, as a PDF page draws the characters in the order given.
 */
class RTL {
	static String checkRTL(String s) {
		if (s == null || !Bidi.requiresBidi(s.toCharArray(), 0, s.length()))
			return s;
		Bidi bidi = new Bidi(s, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		if (bidi.isLeftToRight())
			return s;
		int n = bidi.getRunCount();
		byte[] levels = new byte[n];
		String[] runs = new String[n];
		for (int i = 0; i < n; i++) {
			levels[i] = (byte) bidi.getRunLevel(i);
			String r = s.substring(bidi.getRunStart(i), bidi.getRunLimit(i));
			runs[i] = (levels[i] & 1) != 0 ? new StringBuilder(r).reverse().toString() : r;
		}
		Bidi.reorderVisually(levels, 0, runs, 0, n);
		StringBuilder sb = new StringBuilder();
		for (String r : runs)
			sb.append(r);
		return sb.toString();
	}
}
