/*
 * Builds a background print thread for a task, on either Monitor or MonitorN. Both versions store
 * themselves in VelteraSystem under PrintBackgroundMonitor before running the task, so the task
 * can find its own thread. Both also hand back the spool printer and direct flag they were given.
 */
package com.veltera.rts;

import com.veltera.rts.print.SpoolPrinterInterface;
import com.veltera.rts_n.MonitorN;

public class PrintBackgroundMonitorFactory {

	/**
	 * Background print thread parented to the current Monitor. launch publishes this instance
	 * through VelteraSystem before running the task, so the task can find it.
	 */
	public static class PBM extends Monitor implements PrintBackgroundMonitor {
		final Runnable run;
		final SpoolPrinterInterface remWriter;
		final boolean direct;

		/**
		 * Parented to the current monitor; no id variable is given, so none is written.
		 */
		PBM(Runnable run, SpoolPrinterInterface remWriter, boolean direct) {
			super(null, Factory.getCurrentMonitor());
			this.run = run;
			this.remWriter = remWriter;
			this.direct = direct;
		}

		public void launch() {
			VelteraSystem.set(PrintBackgroundMonitor.class, this);
			run.run();
		}

		public SpoolPrinterInterface getSpoolPrinter() {
			return remWriter;
		}

		public boolean isDirect() {
			return this.direct;
		}
	}

	/**
	 * Same behaviour as PBM, but built on MonitorN and parented to that package's current monitor.
	 */
	public static class PBMN extends MonitorN implements PrintBackgroundMonitor {
		final Runnable run;
		final SpoolPrinterInterface remWriter;
		final boolean direct;

		PBMN(Runnable run, SpoolPrinterInterface remWriter, boolean direct) {
			super(null, com.veltera.rts_n.Factory.getCurrentMonitor());
			this.run = run;
			this.remWriter = remWriter;
			this.direct = direct;
		}

		public void launch() {
			VelteraSystem.set(PrintBackgroundMonitor.class, this);
			run.run();
		}

		public SpoolPrinterInterface getSpoolPrinter() {
			return remWriter;
		}

		public boolean isDirect() {
			return this.direct;
		}
	}

	/**
	 * nVersion selects PBMN; the thread is returned unstarted, so the caller must call start.
	 */
	public static PrintBackgroundMonitor getInstance(Runnable run, SpoolPrinterInterface remWriter, boolean direct, boolean nVersion) {
		if (nVersion)
			return new PBMN(run, remWriter, direct);
		return new PBM(run, remWriter, direct);
	}

}
