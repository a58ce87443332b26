package com.veltera.lib_n;

import com.veltera.io.BaseFile;
import com.veltera.rts.VelteraCall;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

/**
 * The C$GETLASTFILENAME subprogram returns the name of the last 
 * file used and its complete OS path name, if needed.
 */
public class C$GETLASTFILENAME implements VelteraCall {

	private static final long SUCCESS = 0;
	private static final long INVALID_PARAMETERS = 2;

	/**
	 * Finalizes this object.
	 */
	public void finalize() {
	}

	/**
	 * Not used.
	 */
	public void perform(int parNum, int exitAfter) {
	}

	public Object call(Object[] args) {
		// Returns 2 unless the first argument is a CobolVar; a non-CobolVar second argument is
		// ignored.
		if (args == null || args.length <= 0 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0,
					false /* unsigned */);
		}

		CobolVar fname = (CobolVar)args[0];
		CobolVar fpath = null;

		if (args.length > 1 && args[1] instanceof CobolVar) {
			fpath = (CobolVar)args[1];
		}

		BaseFile last = BaseFile.getLastUsedFile();

		// With no file used yet both outputs are blanked and the result is still success.
		if (last == null) {
			fname.set("");
			if (fpath != null) {
				fpath.set("");
			}
		} else {
			fname.set(last.getLogicName());
			if (fpath != null) {
				// A file without an OS path gives a blank path, not an error.
				if (last.getOsPath() != null) {
					fpath.set(last.getOsPath());
				} else {
					fpath.set("");
				}
			}
		}

		return Factory.getNumLiteral(SUCCESS, 1, 0, false /* unsigned */);
	}
}
