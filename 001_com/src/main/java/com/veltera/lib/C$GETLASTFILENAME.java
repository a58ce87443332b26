/*
 * Reports the file the runtime used last. The first argument receives its logical name and an
 * optional second argument its OS path; each is blanked when no file has been used or no path is
 * known. The method returns 2 when the first argument is missing or not a CobolVar, and 0
 * otherwise.
 */
package com.veltera.lib;

import com.veltera.io.BaseFile;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

public class C$GETLASTFILENAME implements VelteraCall {
	private static final long SUCCESS = 0;
	private static final long INVALID_PARAMETERS = 2;

	@Override
	public Object call(Object[] args) {
		if (args == null || args.length <= 0 || !(args[0] instanceof CobolVar)) {
			return Factory.getNumLiteral(INVALID_PARAMETERS, 1, 0, false);
		}
		CobolVar fileName = (CobolVar) args[0];
		CobolVar osFileName = null;
		if (args.length > 1 && args[1] instanceof CobolVar) {
			osFileName = (CobolVar) args[1];
		}
		BaseFile file = BaseFile.getLastUsedFile();
		if (file == null) {
			fileName.set("");
			if (osFileName != null) {
				osFileName.set("");
			}
		} else {
			fileName.set(file.getLogicName());
			if (osFileName != null) {
				if (file.getOsPath() != null) {
					osFileName.set(file.getOsPath());
				} else {
					osFileName.set("");
				}
			}
		}
		return Factory.getNumLiteral(SUCCESS, 1, 0, false);
	}

	@Override
	public void finalize() {}

	@Override
	public void perform(int par1, int par2) {}
}
