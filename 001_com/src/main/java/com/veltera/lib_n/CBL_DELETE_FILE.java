/*
 * Deletes a regular file named by the first argument after resolving it through
 * BaseFile.getFullPaths; any extra arguments are ignored. Returns 0 when the file is deleted,
 * 14605 when nothing exists at the path, 14613 for a directory, and 14629 when File.delete fails.
 */
package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.types_n.CobolVar;

import java.io.File;

/**
 * This class implements the external subroutine CBL_DELETE_FILE
 */
public class CBL_DELETE_FILE extends CBLFileBase {

    @Override
    final long doWork(CobolVar fileName, CobolVar arg2, CobolVar arg3) {
    	return doWork(fileName);
    }

    @Override
    final long doWork(CobolVar fileName, CobolVar arg2) {
    	return doWork(fileName);
    }

    @Override
    final long doWork(CobolVar fileName) {
		long status;
		String fname = fileName.toString().trim();
		int error[] = new int[1];
		String fullPaths[] = BaseFile.getFullPaths(fname, error);
		File file = new File(fullPaths[0]);
		if (file.exists()) {
			if (file.isDirectory()) {
				status = 14613L;	// is a directory
			} else if (file.delete()) {
				status = 0L;
			} else {
				status = 14629L;	// cannot be accessed/updated
			}
		} else {
			status = 14605L;	// file does not exist
		}
        return status;
    }

}
