/*
 * Deletes a plain file whose trimmed name is resolved through BaseFile, using only the first
 * resolved path; every form does the same. It returns 14613 for a directory, 14605 when nothing
 * exists and 14629 when deletion fails.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.types.CobolVar;

import java.io.File;

public class CBL_DELETE_FILE extends CBLFileBase { 

	@Override
	final long doWork(CobolVar entryname, CobolVar entryname_len, CobolVar caseSensitive) {
		return doWork(entryname);
	}

	@Override
	final long doWork(CobolVar entryname, CobolVar caseSensitive) {
		return doWork(entryname);
	}

	@Override
	final long doWork (CobolVar entryname) {
		//Check for directory
		int[] erroff = new int[1];
		String path = entryname.toString().trim();
		String pathfrom_complete[] = BaseFile.getFullPaths(path,erroff);
		File file = new File (pathfrom_complete[0]);
		if (file.exists()) {
			if (file.isDirectory()) {
				return 14613L;
			} else {
				// It is a file
				if (file.delete())
					return 0L;
				else
					return 14629L;				
			}
		} else {
			return 14605L;
		}
	}
}
