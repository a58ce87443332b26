/*
 * Ends a directory scan by dropping its handle from CBLScanDir's object table. Returns 2 for an
 * unknown handle and 0 otherwise; call stores 127 when no argument is given.
 */
package com.veltera.lib_n;

import com.veltera.types_n.CobolVar;

/**
 * This class implements the external subroutine CBL_DIR_SCAN_END
 */
public class CBL_DIR_SCAN_END extends CBLScanDir {

    @Override
    public final String getName() {
    	return "CBL_DIR_SCAN_END";
    }

    @Override
    public Object call(Object[] params) {
	if (params != null && params.length > 0) {
	    RETURN_CODE.set(doWork((CobolVar)params[0]));
	}
	else {
	    RETURN_CODE.set(127L);
	}
	return RETURN_CODE;
    }

    //---------------------------------------------------------------------------------

    private long doWork(CobolVar pDirScanHandle) {
    	int handle = pDirScanHandle.toint();
    	// Removing the handle's object from the shared CBLScanDir table ends the scan; a null
    	// result means the handle was unknown or already ended.
    	Object obj = delObject(handle);
    	if (obj == null) {
    		return 2;
    	}
		return 0;
    }
}
