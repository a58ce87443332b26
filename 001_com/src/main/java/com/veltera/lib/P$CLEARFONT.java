/*
 * Clears the current spool printer's font, setting font number 0 on a server-side printer and a
 * null font otherwise. An IOException goes to ScreenUtility.handleIOException, and the inherited
 * SUCCESS is returned either way.
 */
package com.veltera.lib;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts.print.SpoolPrinterList;

import java.io.IOException;

public class P$CLEARFONT extends P$BaseFont {
    public Object call(Object[] args) {
	try {
		SpoolPrinterInterface p = SpoolPrinterList.get().getCurrentSpoolPrinter();
		if (p.isServerSide()) {
			p.setFont(0);
		} else {
			p.setFont(null);
		}
	} catch (IOException ex) {
		ScreenUtility.handleIOException(ex);
	}
	return SUCCESS;
    }
	
	public void perform(int statNum, int off) { }
	
	public void finalize() { }
}
