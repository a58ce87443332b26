/*
 * Matches text against a LIKE-style pattern in which '?' takes one character, '*' takes any run
 * including none, and a backslash makes the next pattern character literal.
 */
package com.veltera.rts;

public class Like {

	/**
	 * Backtracks on '*' by trying each remaining text position; once the text runs out only
	 * trailing '*'s may remain, so "ab?" fails against "ab".
	 */
	private static boolean recursive(char[] text, int t, char[] pattern, int p) {
		while (p < pattern.length && t < text.length)
			switch (pattern[p]) {
			case '?':
				++p;
				t++;
				break;
			case '*':
				++p;
				while (p < pattern.length && pattern[p] == '*')
					p++;
				if (p >= pattern.length)
					return true;
				while (t < text.length) {
					if (recursive(text, t++, pattern, p))
						return true;
				}
				return false;
			case '\\':
				// escaped character: the next pattern char is compared literally
				p++;
				// A backslash at the end of the pattern consumes one text character of any value.
				if (p >= pattern.length) {
					t++;
					break;
				}
			// Also reached by falling through from the backslash case, which compares the escaped
			// character literally.
			default:
				if (pattern[p] != text[t])
					return false;
				p++;
				t++;
			}
		while (p < pattern.length && pattern[p] == '*')
			p++;
		if (p == pattern.length && t == text.length)
			return true;
		return false;
	}

	public static boolean match(String text, String pattern) {
		return match(text, pattern, false, 3);
	}

	/**
	 * The LIKE condition: the pattern trimmed, the text trimmed on its left (trimmed 1), right (2)
	 * or both sides (3) alone; caseInsensitive compares both in upper case.
	 */
	public static boolean match(String text, String pattern, boolean caseInsensitive, int trimmed) {
		int b = 0, e = text.length();
		// Characters up to ' ' count as blanks; e.g. "  ab  " with trimmed 2 becomes "  ab".
		while ((trimmed & 1) != 0 && b < e && text.charAt(b) <= ' ')
			b++;
		while ((trimmed & 2) != 0 && e > b && text.charAt(e - 1) <= ' ')
			e--;
		text = text.substring(b, e);
		pattern = pattern.trim();
		if (caseInsensitive) {
			text = text.toUpperCase();
			pattern = pattern.toUpperCase();
		}
		return recursive(text.toCharArray(), 0, pattern.toCharArray(), 0);
	}

	public static void main(String[] args) {
		// The first argument is the pattern, and each further one is a text to test.
		if (args.length >= 2) {
			for (int i = 1; i < args.length; i++)
				System.out.println("[" + args[i] + "] match [" + args[0]
						+ "] ->> " + match(args[i], args[0]));
		}
	}
}
