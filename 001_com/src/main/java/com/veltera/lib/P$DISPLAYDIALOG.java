/*
 * Refreshes the current GUI environment, then runs setup on the current spool printer and turns
 * the outcome into a status. The status is 0 when setup returns true, 1 when it returns false, and
 * 2 after an IOException, which is passed to ScreenUtility.handleIOException.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.gui.server.ScrFactory;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

public class P$DISPLAYDIALOG implements VelteraCall {
	private static final long PD_SUCCESS = 0L;
	private static final long PD_CANCELLED = 1L;
	private static final long PD_ERROR = 2L;

	public Object call(Object[] args) {
		long l = PD_SUCCESS;
		try {
			SpoolPrinterInterface p = SpoolPrinterList.get().getCurrentSpoolPrinter();
			ScrFactory.getGUIEnviroment().refreshCurrent();
			l = p.setup() ? PD_SUCCESS : PD_CANCELLED;
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
			l = PD_ERROR;
		}
		// When the first argument is an ICobolVar, the status is stored in it and that same
		// variable is returned. Otherwise, including for null or empty args, a new numeric literal
		// holding the status is returned.
		if (args == null || args.length <= 0 || !(args[0] instanceof ICobolVar)) {
			return Factory.getNumLiteral(l,1,0,false);
		}
		((ICobolVar) args[0]).set(l);
		return args[0];
	}

	public void perform(int statNum, int off) {}
	public void finalize() {}
}
