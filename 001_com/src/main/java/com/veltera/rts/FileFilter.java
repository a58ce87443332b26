package com.veltera.rts;

import java.io.File;

/**
 * The files of a directory whose names start with prefix and match pattern (or one of a list
 * split by ';'), where '*' stands for any characters and '?' for one (as the names are compared
 * on Windows: case ignored).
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
		boolean windows = OSValidator.isWindows();
		if (!(windows ? name.toLowerCase().startsWith(prefix.toLowerCase()) : name.startsWith(prefix)))
			return false;
		// a list of patterns (*.txt;*.cbl): a name that matches one
		for (String p : pattern.split(";"))
			if (windows ? matches(name.toLowerCase(), 0, p.trim().toLowerCase(), 0) : matches(name, 0, p.trim(), 0))
				return true;
		return false;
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
