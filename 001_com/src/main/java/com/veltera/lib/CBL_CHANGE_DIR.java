/*
 * Changes the current directory to a trimmed name; only the one-argument form tries the change,
 * giving 0 on success and 14605 otherwise.
 */
package com.veltera.lib;

import com.veltera.rts.File;
import com.veltera.types.CobolVar;

public class CBL_CHANGE_DIR extends CBLFileBase {

	@Override
	final long doWork(CobolVar entryname,CobolVar entryname_len,CobolVar caseSensitive) {
		return 14605L;
	}

	@Override
	final long doWork(CobolVar entryname,CobolVar caseSensitive) {
		return 14605L;
	}

	@Override
	final long doWork(CobolVar entryname) {
		String pathDir = entryname.toString().trim();
		if (File.chdir(pathDir)) {
			return 0;
		} else {
			return 14605L;
		}
	}
}
