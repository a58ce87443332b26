/*
 * Fetches a CGI value through HTTPHandler.cgiGet, using name, value and an optional third
 * argument. It returns the status as a nine-digit number, which stays -1 when no arguments are
 * given.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.HTTPHandler;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;

public class C$GETCGI implements VelteraCall {
	@Override
	public Object call(Object[] args) {
		int status = -1;
		if (args != null) {
			HTTPHandler.get();
			ICobolVar name = (ICobolVar) args[0];
			ICobolVar value = (ICobolVar) args[1];
			ICobolVar extra = (args.length > 2 ? (ICobolVar) args[2] : null);
			status = HTTPHandler.cgiGet(name, value, extra);
		}
		return Factory.getNumLiteral(status, 9, 0, false);
	}
	@Override
	public void perform(int par1, int sectionNumber) {}
	@Override
	public void finalize() {}
}
