package com.veltera.lib_n;

import com.veltera.types_n.CobolVar;

import java.io.File;

/**
 * This class implements the external subroutine CBL_DELETE_DIR
 */
public class CBL_DELETE_DIR extends CBLFileBase {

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
		File dir = com.veltera.rts.File.get(dirS);
		// A path that exists but is not a directory gives 14629, not 14613.
		if (dir.exists()) {
			if (dir.isDirectory()) {
				// File.delete removes only empty directories, so a directory with contents also
				// ends up as 14629.
				if (dir.delete()) {
					status = 0L;
				} else {
					status = 14629L;	// cannot be accessed/updated
				}
			} else {
				status = 14629L;	// cannot be accessed/updated
			}
		} else {
			status = 14605L;	// file does not exist
		}
        return status;
    }

}
