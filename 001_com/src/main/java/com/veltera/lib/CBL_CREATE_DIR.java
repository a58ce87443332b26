/*
 * Creates a single directory from a trimmed name, and all three forms do the same. It returns
 * 14596 for an invalid path, 14628 when something already exists there, and 14629 when mkdir
 * fails.
 */
package com.veltera.lib;

import com.veltera.types.CobolVar;

import java.io.File;

public class CBL_CREATE_DIR extends CBLFileBase {

	@Override
	final long doWork(CobolVar entryname, CobolVar entryname_len,
			CobolVar mode) {
		return doWork(entryname);
	}

	@Override
	final long doWork(CobolVar entryname, CobolVar attribute) {
		return doWork(entryname);
	}

	@Override
	final long doWork(CobolVar entryname) {
		// check Valid path
		String pathDir = entryname.toString().trim();
		File dir = com.veltera.rts.File.get(pathDir);
		if (!isValidFilePath(dir)) {
			return 14596L;
		}
		if (dir.exists()) {
			return 14628L;
		}
		if (dir.mkdir()) {
			return 0L;
		} else {
			return 14629L;
		}
	}
}
