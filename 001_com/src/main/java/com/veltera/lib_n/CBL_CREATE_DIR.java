package com.veltera.lib_n;

import com.veltera.types_n.CobolVar;

import java.io.File;

/**
 * This class implements the external subroutine CBL_CREATE_DIR
 */
public class CBL_CREATE_DIR extends CBLFileBase {

    @Override
    final long doWork(CobolVar dirName, CobolVar arg2, CobolVar arg3) {
    	return doWork(dirName);
    }

    @Override
    final long doWork(CobolVar dirName, CobolVar arg2) {
    	return doWork(dirName);
    }

    @Override
    final long doWork(CobolVar dirName) {
		long status;
		String dirS = dirName.toString().trim();
		// Unlike the file routines, the name is resolved through com.veltera.rts.File.get rather
		// than BaseFile.getFullPaths.
		File dir = com.veltera.rts.File.get(dirS);
		if (isValidFilePath(dir)) {
			if (dir.exists()) {
				// An existing path of any kind, file or directory, gives 14628.
				status = 14628L;	// file already exists
			} else if (dir.mkdir()) {
				status = 0L;
			} else {
				status = 14629L;	// cannot be accessed/updated
			}
		} else {
			status = 14596L;	// invalid argument - path is invalid
		}
        return status;
    }

}
