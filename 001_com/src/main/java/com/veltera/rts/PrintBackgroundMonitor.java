/*
 * Contract for a background print thread with a spool printer and direct flag.
 */
package com.veltera.rts;

import com.veltera.rts.print.SpoolPrinterInterface;

public interface PrintBackgroundMonitor {
	public void start();

	public void waitFor();

	public Thread getThread();

	public SpoolPrinterInterface getSpoolPrinter();

	public boolean isDirect();
}
