package com.veltera.lib;

import com.veltera.types.CobolVar;

public class CBL_DIR_SCAN_END extends CBLScanDir {
	/*
	 * Ends a directory scan.
	 *
	 *   call "CBL_DIR_SCAN_END" using dir-handle
	 *
	 *   dir-handle   handle returned by CBL_DIR_SCAN_START
	 *
	 *   return-code  0 on success, 2 if the handle is unknown
	 *                or already closed.
	 */
	private long doWork(CobolVar handleVar) {
		int iHandle = handleVar.toint();
		// Removing the handle also frees it, so ending the same scan a second time returns 2.
		if (delObject(iHandle) == null) 
			return 2; //handle unknown or already closed
		return 0;
	}
	public final String getName() {
		return "CBL_DIR_SCAN_END";
	}

	/**
	 * Rts Call used by ICobol,should not be invoked by user directly
	 * @param args list of parameters
	 * @return CobolVar with status code
	 */
	public Object call(Object[] args) {
		// Calling with no handle returns 127.
		if (args == null || args.length <= 0) {
			RETURN_CODE.set(127L);
		} else {
			RETURN_CODE.set(doWork((CobolVar)args[0]));
		}
		return RETURN_CODE;
	}
}
