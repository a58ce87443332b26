/*
 * Base for directory-scan calls. An Entries object lists the matching names of a directory once,
 * at construction, and hands them out one by one through next; it is kept in UserHandles under an
 * integer handle so later calls fetch it with getObject and release it with delObject. Names are
 * filtered by entry type and, when the path is not a directory, by its last name, matched exactly
 * or as a wildcard pattern.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.UserHandles;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

public abstract class CBLScanDir implements VelteraCall {

    static final long RET_SUCCESS = 0L;
    static final long RET_CANNOT_START = 1L;
    static final long RET_INVALID_HANDLE = 2L;
    static final long RET_SEARCH_FINISHED = 3L;
    static final long RET_OTHER_ERROR = 127L;

    /**
     * Entries is its own FilenameFilter: listFiles calls accept once per name, so match, flags and
     * searchAttr must be set before list is built.
     */
    static class Entries implements FilenameFilter {
        int index = 0;
        private final File[] list;
        private final int searchAttr;
        private final int flags;
        private File directory;
        private final String match;

        Entries(String path, int searchAttr, int flags) {

            File absolutePath = com.veltera.rts.File.get(path.trim());
            this.searchAttr = searchAttr & 7;
            this.flags = flags;
            File canonicalFile;
            try {
                // When the canonical path cannot be built the absolute path is used instead;
                // either one is only used to test for a directory and to take the last name.
                canonicalFile = new File(absolutePath.getCanonicalPath());
            } catch (IOException e) {
                canonicalFile = new File(absolutePath.getAbsolutePath());
            }
            directory = canonicalFile;

            if (directory.isDirectory()) {
                match = null;
                directory = absolutePath;
            } else {
                // A path whose last name is *.txt and which is not a directory gives the pattern
                // *.txt, listed within its parent directory.
                match = directory.getName();
                directory = absolutePath.getParentFile();
            }
            // listFiles returns null when the directory cannot be listed, and next then behaves as
            // for an empty list.
            list = directory.listFiles(this);
        }

        File next() {
            if (list != null && index < list.length) {
                return list[index++];
            }
            return null;
        }

        // searchAttr bits: 1 = file, 2 = directory, 4 = other
        private boolean checkType(File parent, String child) {
            if (searchAttr == 7) {
                return true;
            } else if (searchAttr == 0) {
                return false;
            }
            int fattr;
            File checkFile = new File(parent, child);
            if (checkFile.isFile()) {
                fattr = 1;
            } else if (checkFile.isDirectory()) {
                fattr = 2;
            } else {
                fattr = 4;
            }
            return (fattr & searchAttr) != 0;
        }

        @Override
        public boolean accept(File dir, String name) {
            // Flag bit 2 turns on wildcard matching; without it the name must equal the pattern
            // exactly.
            if (match == null) {
                return checkType(dir, name);
            } else if ((flags & 2) == 2) {
                if (match(name, match)) {
                    return checkType(dir, name);
                }
            } else {
                if (name.equals(match)) {
                    return checkType(dir, name);
                }
            }
            return false;
        }

        /**
         * Matches str from sf against p from pf: ? takes any one character, * any run, and with
         * flag bit 1 set a ! makes the next pattern character literal.
         */
        private boolean recurMatch(char[] str, int sf, char[] p, int pf) {
            while (pf < p.length && sf < str.length) {
                switch (p[pf]) {
                case '!':
                    if ((flags & 1) == 1) {
                        pf++;
                        // A ! at the very end of the pattern consumes one character of the name.
                        if (pf >= p.length) {
                            sf++;
                            break;
                        }
                    }
                    // the next pattern character is compared literally
                default:
                    if (p[pf] != str[sf]) {
                        return false;
                    }
                    pf++;
                    sf++;
                    break;
                case '*':
                    pf++;
                    while (pf < p.length &&
                           p[pf] == '*') {
                        pf++;
                    }
                    if (pf >= p.length) {
                        return true;
                    }
                    // Each possible start of the rest of the name is tried against the pattern
                    // after the stars; for report.txt and *.txt the tries fail until the start at
                    // .txt matches.
                    while (sf < str.length) {
                        if (recurMatch(str, sf, p, pf)) {
                            return true;
                        }
                        sf++;
                    }
                    return false;
                case '?':
                    pf++;
                    sf++;
                    break;
                }
            }
            // Trailing stars match an empty remainder, so a* accepts a; both strings must then be
            // fully used.
            while (pf < p.length &&
                   p[pf] == '*') {
                pf++;
            }
            if (pf >= p.length && sf >= str.length) {
                return true;
            }
            return false;
        }

        boolean match(String str, String p) {
            return recurMatch(str.toCharArray(), 0, p.toCharArray(), 0);
        }

        String getName(File file) {
            return file.getName();
        }
    }

    final NumericVar RETURN_CODE = Factory.getVarBinary(Factory.getMem(8), 0, 8, false, null, null, null,
                "RETURN-CODE", false, 18, 0, true, false, false);

    static Entries getObject(int handle) {
        return (Entries) UserHandles.getId(handle);
    }

    static int getHandle(Entries entry) {
        return UserHandles.ssetId(entry);
    }

    /**
     * The handle is freed only when an entry was found, and the entry, or null, is returned so the
     * caller can finish with it.
     */
    static Entries delObject(int handle) {
        Entries entry = getObject(handle);
        if (entry != null) {
            UserHandles.free(handle);
        }
        return entry;
    }

    public abstract String getName();

    /**
     * Cuts the text at the first NUL character, so a value starting with NUL gives an empty string
     * and one without NUL is returned whole and untrimmed.
     */
    final String getString(CobolVar var) {
        String path = var.toString();
        int index = path.indexOf(0);
        if (index >= 0) {
            if (index == 0) {
                path = "";
            } else {
                path = path.substring(0, index);
            }
        }
        return path;
    }

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#perform(int, int)
     */
    public void perform(int pnum, int snum) {
    }

    /* (non-Javadoc)
     * @see com.veltera.rts.VelteraCall#finalize()
     */
    public void finalize() {
    }

}
