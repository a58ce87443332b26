package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;
import com.veltera.types.PicX;

public class CBL_DIR_SCAN_START extends CBLScanDir {

	/*
	 * Starts scanning a directory.
	 *
	 *   call "CBL_DIR_SCAN_START" using dir-handle dir-scan-pattern
	 *                                   sort-option show-only-option
	 *
	 *   dir-handle        receives the handle of the scan
	 *   dir-scan-pattern
	 *     05  pattern-length   binary-short
	 *     05  pattern-content  pic x(128)
	 *   sort-option       sort order of the entries
	 *   show-only-option  which kind of entries to return
	 */
	private PicX DIR_PATTERN = Factory.getVarAlphanum((byte[])null, 0, 130, false, null, null, null, "DIR-PATTERN", false, false);
	private NumericVar DIR_PATTERN_LENGTH = Factory.getVarCompN(DIR_PATTERN, 0, 2, false, null, null, null, "DIR-PATTERN-LENGTH", false, 5, 0, false, false, false);
	private PicX DIR_PATTERN_CONTENT = Factory.getVarAlphanum(DIR_PATTERN, 2, 128, false, null, null, null, "DIR-PATTERN-CONTENT", false, false);

	private long doWork(CobolVar handle, 
			CobolVar pattern, 
			long sort, 
			long showonly) {
		// The pattern group is linked to the caller's record, so the length field comes from the
		// caller's data.
		DIR_PATTERN.link(pattern);
		int length = DIR_PATTERN_LENGTH.toint();
		// Only the first pattern-length bytes of the 128-byte content are used as the pattern.
		String pathpattern = getString(DIR_PATTERN_CONTENT.sub(1,length));
		Entries entries = new Entries(pathpattern, (int)sort, (int)showonly);
		// The new handle is stored in the caller's first argument, and the status is always 0 once
		// the scan object has been created.
		handle.set(getHandle(entries));
		return 0L;
	}
	
	public final String getName() {
		return "CBL_DIR_SCAN_START";
	}	
	/**
	 * Rts Call used by ICobol,should not be invoked by user directly
	 * @param args list of parameters
	 * @return CobolVar with status code
	 */
	public Object call(Object[] args) {
		// All four arguments are needed, and both options are converted to long before the call.
		if (args != null && args.length > 3) {
			RETURN_CODE.set(doWork((CobolVar)args[0], (CobolVar)args[1], ((CobolVar)args[2]).tolong(), ((CobolVar)args[3]).tolong()));
		} else {
			RETURN_CODE.set(127L);
		}
		return RETURN_CODE;
	}
}
