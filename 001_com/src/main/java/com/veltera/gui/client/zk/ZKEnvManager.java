package com.veltera.gui.client.zk;

import java.util.Collection;

import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Execution;
import org.zkoss.zk.ui.Executions;
import org.zkoss.zk.ui.Page;

/**
 * The page a program's windows are drawn on, reached from the program's own thread: around a
 * change of the page the thread takes the page's desktop (enableDesktop) and gives it back
 * (disableDesktop), so that the change is pushed to the browser. A thread already serving the
 * desktop (an event of the page) changes it as it is.
 */
public class ZKEnvManager {
	private final Desktop dsk;
	private final ThreadLocal<int[]> activations = new ThreadLocal<int[]>() {
		protected int[] initialValue() {
			return new int[1];
		}
	};

	/** The desktop given, or the one of the current execution when null. */
	public ZKEnvManager(Desktop d) {
		Execution ex = Executions.getCurrent();
		dsk = d != null ? d : ex != null ? ex.getDesktop() : null;
	}

	public Desktop getDesktop() {
		return dsk;
	}

	/** The first page of the desktop, null when there is none. */
	public Page getFirstPage() {
		if (dsk == null)
			return null;
		Collection<Page> pages = dsk.getPages();
		return pages.isEmpty() ? null : pages.iterator().next();
	}

	/** Takes the desktop for the current thread; false when it can't be had. */
	public boolean enableDesktop() {
		if (dsk == null || !dsk.isAlive())
			return false;
		Execution ex = Executions.getCurrent();
		if (ex != null && ex.getDesktop() == dsk && activations.get()[0] == 0)
			return true;
		if (activations.get()[0] == 0) {
			try {
				Executions.activate(dsk);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		activations.get()[0]++;
		return true;
	}

	/** Gives back the desktop enableDesktop took: the changes go to the browser. */
	public void disableDesktop() {
		int[] n = activations.get();
		if (n[0] == 0)
			return;
		if (--n[0] == 0)
			Executions.deactivate(dsk);
	}
}
