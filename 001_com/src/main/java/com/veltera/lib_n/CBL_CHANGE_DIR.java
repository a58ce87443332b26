/*
 * Changes the current directory through File.chdir, using the trimmed name of a single argument.
 * The two- and three-argument forms always return RET_NOTFOUND.
 */
package com.veltera.lib_n;

import com.veltera.rts.File;
import com.veltera.types_n.CobolVar;

public class CBL_CHANGE_DIR extends CBLFileBase {

	final long doWork(CobolVar name) {
		if (File.chdir(name.toString().trim())) {
			return RET_SUCCESS;
		} else {
			return RET_NOTFOUND;
		}
	}

	final long doWork(CobolVar par0, CobolVar par1) {
		return RET_NOTFOUND;
	}

	final long doWork(CobolVar par0, CobolVar par1, CobolVar par2) {
		return RET_NOTFOUND;
	}
}
