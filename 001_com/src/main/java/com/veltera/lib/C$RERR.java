/*
 * Copies the status of the file the runtime used last into the caller's first parameter, if that
 * is a PicX. The public call converts each parameter to CobolVar and hands off to the private
 * overload. The result is the literal 0 whether or not a file was found.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;
import com.veltera.types.PicX;

public class C$RERR implements VelteraCall {
	public C$RERR() {
	}

	public void finalize() {
	}

	public void perform(int enterHash, int exitHash) {
	}

	public Object call(Object params[]) {
		CobolVar vars[] = null;
		if (params == null)
			return call((CobolVar[])null);
		vars = new CobolVar[params.length];
		for (int i = 0; i < params.length; i++)
			vars[i] = (CobolVar) params[i];
		return call(vars);
	}

	private CobolVar call(CobolVar vars[]) {
		if ((vars != null) && (vars.length > 0)
				&& (vars[0] instanceof PicX)) {
			BaseFile f = BaseFile.getLastUsedFile();
			if (f != null) {
				// The extended status is appended right after the file status with no separator;
				// the optional second parameter then gets the status message.
				vars[0].set(f.getFileStatus() + f.getExtendedStatus());
				if (vars.length > 1) {
					vars[1].set(f.getStatusMessage());
				}
			}
		}

		return Factory.getNumLiteral(0, 1, 0, false);
	}
}
