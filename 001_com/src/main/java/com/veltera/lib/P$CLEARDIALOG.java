/*
 * Resets the current spool printer and returns SUCCESS (0) as a numeric literal from Factory. This
 * happens even when the reset's IOException is handed to ScreenUtility.handleIOException.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

public class P$CLEARDIALOG implements VelteraCall {
   public final long SUCCESS = 0L;

	public Object call(Object[] args) {
		try {
			SpoolPrinterList.get().getCurrentSpoolPrinter().reset();
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
		return Factory.getNumLiteral(SUCCESS,1,0,false);
	}
	
	public void perform(int statNum, int off) { }
	public void finalize() { }
}
