/*
 * Closes a byte-stream file through its handle by releasing its lock, closing it and freeing the
 * handle. It sets the shared return code to 0 on success, to 14592 for a wrong argument count or
 * an unknown handle, or to a status derived from the ISAM error.
 */
package com.veltera.lib;

import IT.gallaza.isam.IsamException;

import com.veltera.rts.INumericVar;
import com.veltera.rts.UserHandles;

public class CBL_CLOSE_FILE extends CBLByteStream {

	public CBL_CLOSE_FILE() {
		this(0);
	}

	protected CBL_CLOSE_FILE (int compopt) {
		super(compopt);
	}

	// Rts Call
	public Object call(Object[] args) {
		if (args == null || args.length != 1) {
			returnCode.set(14592);
		} else {
			int handle = ((INumericVar)args[0]).toint();
			Object obj = UserHandles.getId(handle);
			if (!(obj instanceof MyFile)) {
				returnCode.set(14592);
				return returnCode;
			}
			MyFile f = (MyFile)obj;
			try {
				f.lock.finalize();
				f.file.close();
				UserHandles.free(handle);
			} catch (IsamException e) {
				returnCode.set(getFS(e, false));
				return returnCode;
			}
			returnCode.set(0);
		}
		return returnCode;
	}
}
