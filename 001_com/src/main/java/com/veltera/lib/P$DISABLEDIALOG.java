/*
 * Sets the GUI configuration property "Printer Dialog Always" to false through C$GUICFG and
 * returns SUCCESS (0). The arguments are not read.
 */
package com.veltera.lib;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;

public class P$DISABLEDIALOG implements VelteraCall {
    public final long SUCCESS = 0L;
    public final long INVALID_PARAMETERS = 2L;

	public Object call(Object[] args) {
		C$GUICFG.setProperty("Printer Dialog Always=false");
		// Returns SUCCESS after the setting is applied.
		return Factory.getNumLiteral(SUCCESS,1,0,false);
	}

	public void perform(int statNum, int off) { }
	public void finalize() { }
}
