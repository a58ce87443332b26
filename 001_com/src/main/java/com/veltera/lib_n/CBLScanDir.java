/*
 * Shared base for directory scans. Entries lists a directory, or only the names in it that match a
 * final name or wildcard pattern, filtered by type bits. Each listing is kept in UserHandles under
 * an int handle. Later calls fetch the listing with getObject, walk it with next and release it
 * with delObject. getString, which cuts a value at its first NUL, and the RETURN_CODE status field
 * serve the concrete subclasses.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;
import com.veltera.types_n.NumericVar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public abstract class CBLScanDir implements VelteraCall {

	static final long 
	RET_SUCCESS = 0,
	RET_CANNOT_START = 1,
	RET_INVALID_HANDLE = 2,
	RET_SEARCH_FINISHED = 3,
	RET_OTHER_ERROR = 127;

	/**
	 * The constructor reads the whole listing at once, so later changes on disk are not seen, and
	 * index is the position next returns from.
	 */
	static class Entries implements FilenameFilter {
		private final File[] list;
		private File directory;
		private final String match;
		int index = 0;
		private final int flags;
		private final int searchAttr;
		Entries(String path, int searchAttr, int flags) {
			File file = com.veltera.rts.File.get(path.trim());
			// Only the low three bits count: 1 for a regular file, 2 for a directory and 4 for
			// anything else, as checkType assigns them. A value of 7 accepts every entry and 0
			// accepts none.
			this.searchAttr = searchAttr & 0x07;
			this.flags = flags;
			File dir;
			try {
				dir = new File(file.getCanonicalPath());
			} catch (IOException e) {
				dir = new File(file.getAbsolutePath());
			}
			directory = dir;
			if (directory.isDirectory()) {
				match = null;
				directory = file;
			} else {
				match = directory.getName();
				directory = file.getParentFile();
			}
			// listFiles calls accept for each name. If the directory can't be read it returns
			// null, and next treats that as an empty listing.
			list = directory.listFiles(this);
		}

		File next() {
			if (list == null || index >= list.length) {
				return null;
			}
			return list[index++];
		}

		private boolean checkType(File dir, String name) {
			if (searchAttr == 0x07) return true;
			if (searchAttr == 0) return false;
			File f = new File(dir, name);
			int type;
			if (f.isFile()) {
				type = 0x01;
			} else {
				if (f.isDirectory()) {
					type = 0x02;
				} else {
					type = 0x04;
				}
			}
			return (type & searchAttr) != 0;
		}

		public boolean accept(File dir, String name) {
			if (match == null) {	// list all
				return checkType(dir, name);
			} else if ((flags & 0x02) == 0x02) {
				if (match(name, match)) {
					return checkType(dir, name);
				} else {
					return false;
				}
			} else {
				if (name.equals(match))	{
					return checkType(dir, name);
				} else{
					return false;
				}
			}
		}
		boolean match(String string, String pattern) {
			return recurMatch(string.toCharArray(), 0, pattern.toCharArray(), 0);
		}

		/**
		 * Walks the pattern and the string together. '?' takes any one character. '*' retries the
		 * rest of the pattern at each remaining position by recursion. Any other character must
		 * match exactly. For example, with "a*c" against "abc", 'a' matches, then the '*' tries
		 * "c" against "bc", which fails, and then against "c", which succeeds.
		 */
		private boolean recurMatch(char[] string, int in, char[] pattern,
				int ip) {
			for (; ip < pattern.length && in < string.length; in++) {
				switch (pattern[ip]) {
				// With flag 0x01 set, '!' makes the next pattern character literal, so "!*"
				// matches only a real '*'. Without the flag, '!' is an ordinary character.
				case '!':
					/* With flag 0x01 set, '!' makes the next pattern character literal */
					if ((flags & 0x01) == 0x01) {
						ip++;
						if (ip >= pattern.length) {
							break;
						}
					}
					// fall through
				default:
					if (pattern[ip] != string[in]) {
						return false;
					}
					ip++;
					break;

				case '?':
					/* Look for a single character match */
					ip++;
					break;

				case '*':
					/* Look for a non-matching character */
					ip++;
					/* Skip repeated asterisks */
					while (ip < pattern.length && pattern[ip] == '*') {
						ip++;
					}

					/* If we are at the end of the pattern then the
					 * rest of the string matches */
					if (ip >= pattern.length) {
						return true;
					}

					for (; in < string.length; in++) {
						/* Try to match at each place remaining in
						 * the string */
						if (recurMatch(string, in, pattern, ip)) {
							return true;
						}
					}
					break;
				}
			}

			// Trailing asterisks may match nothing, so "abc*" still matches "abc".
			while (ip < pattern.length && pattern[ip] == '*') {
				/* Skip remaining asterisks so we exit correctly */
				ip++;
			}

			/* We matched if we reached the end of the pattern AND the
			 * /end/ of the string simultaneously */
			if (ip >= pattern.length && in >= string.length) {
				return true;
			}
			return false;
		}

		String getName(File file) {
			return file.getName();
		}
	}

	final NumericVar RETURN_CODE;

	{
		RETURN_CODE = Factory.getVarBinary(Factory.getMem(8), 0, 8, false,
				null, null, null, "RETURN-CODE", false, 18, 0, true, false, false);
	}

	static Entries getObject(int handle) {
		return (Entries) UserHandles.getId(handle);
	}
	
	static int getHandle(Entries e) {
		return UserHandles.ssetId(e);
	}

	/**
	 * Frees the handle only when it held an entry. It returns that entry, or null for an unknown
	 * handle.
	 */
	static Entries delObject(int handle) {
		Entries e = getObject(handle);
		if (e != null) UserHandles.free(handle);
		return e;
	}
	
	public abstract String getName();

	/**
	 * Cuts the text at its first NUL, so "dir\0xx" becomes "dir". Trailing spaces are kept.
	 */
	final String getString(CobolVar str0) {
		String s = str0.toString();
		int endIdx;
		if ((endIdx = s.indexOf('\0')) >= 0) {
			if (endIdx == 0)
				s = "";
			else
				s = s.substring(0, endIdx);
		}
		return s;
	}

	public void perform(int from, int to) {
	}

	public void finalize() {
	}

}
