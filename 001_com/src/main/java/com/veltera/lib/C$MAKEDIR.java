/*
 * Creates the directory named by the trimmed first argument and returns 0 on success, or 1 when
 * there is no argument or mkdir reports failure.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.File;
import com.veltera.rts.VelteraCall;

public class C$MAKEDIR implements VelteraCall {

	public Object call(Object[] args) {
		boolean success=false;
		if(args != null && args.length >= 1) {
			String dir=args[0].toString().trim();
			success=File.get(dir).mkdir();
		}
		return success ? Factory.getNumLiteral(0L, 1, 0, false) : Factory.getNumLiteral(1L, 1, 0, false);
	}

	public void perform(int entry, int section) {
	
	}

	public void finalize() {
	
	}
}
