package com.veltera.rts;

import java.io.File;

/**
 * The files of a directory whose names start with prefix and match pattern, where '*' stands
 * for any characters and '?' for one (as the names are compared on Windows: case ignored).
 */
public class FileFilter implements java.io.FileFilter {
	private final String prefix;
	private final String pattern;

	public FileFilter(String prefix, String pattern) {
		this.prefix = prefix;
		this.pattern = pattern;
	}

	public boolean accept(File f) {
		String name = f.getName();
		if (OSValidator.isWindows())
			return name.toLowerCase().startsWith(prefix.toLowerCase())
					&& matches(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
		return name.startsWith(prefix) && matches(name, 0, pattern, 0);
	}

	private static boolean matches(String s, int i, String p, int j) {
		for (; j < p.length(); j++) {
			char c = p.charAt(j);
			if (c == '*') {
				for (int k = i; k <= s.length(); k++)
					if (matches(s, k, p, j + 1))
						return true;
				return false;
			}
			if (i >= s.length() || (c != '?' && c != s.charAt(i)))
				return false;
			i++;
		}
		return i == s.length();
	}
}
