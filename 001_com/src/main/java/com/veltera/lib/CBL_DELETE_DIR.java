/*
 * Deletes a directory from a trimmed name, and every form does the same. It returns 0 on success
 * and 14605 when nothing exists. It returns 14629 when the path is a file or deletion fails, as
 * File.delete does for a non-empty directory.
 */
package com.veltera.lib;

import com.veltera.types.CobolVar;

import java.io.File;

public class CBL_DELETE_DIR extends CBLFileBase {

	@Override
	final long doWork(CobolVar entryname, CobolVar entryname_len,
			CobolVar caseSensitive) {
		return doWork(entryname);
	}

	@Override
	final long doWork(CobolVar entryname, CobolVar caseSensitive) {
		return doWork(entryname);
	}

	@Override
	final long doWork(CobolVar entryname) {
		String dirPath = entryname.toString().trim();
		File dir = com.veltera.rts.File.get(dirPath);
		if (dir.exists()) {
			if (dir.isDirectory()) {
				//Delete directory
				if (dir.delete()) {
					return 0L;
				}
				else {
					return 14629L;
				}
			} else {				
				return 14629L;
			}
		} else {
			return 14605L;
		}
	}
}
