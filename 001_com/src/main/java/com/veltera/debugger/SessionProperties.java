/*
 * Keeps debugger breakpoints and monitors as plain properties, each under a numbered key such as
 * "breakpoint1" or "monitor2", with the item's debug command as its value. The two key methods
 * return the matching keys by prefix, in hash-table enumeration order rather than numeric order.
 */
package com.veltera.debugger;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

class SessionProperties extends Properties {
	private static final long serialVersionUID = 1L;
	public static final String BREAKPOINT_PREFIX = "breakpoint";
	public static final String MONITOR_PREFIX = "monitor";

	/**
	 * Per-instance counters used post-increment, so the first stored breakpoint gets key
	 * "breakpoint1" and the next "breakpoint2"; monitors count on their own.
	 */
	private int breakProg = 1;
	private int monProg = 1;

	public Enumeration breakpointKeys() {
		Vector v = new Vector();
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key;

			key = e.nextElement().toString();
			if (key.startsWith(BREAKPOINT_PREFIX)) {
				v.addElement(key);
			}
		}
		return v.elements();
	}

	public Enumeration monitorKeys() {
		Vector v = new Vector();
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key;

			key = e.nextElement().toString();
			if (key.startsWith(MONITOR_PREFIX)) {
				v.addElement(key);
			}
		}
		return v.elements();
	}

	public void storeBreakpoint(Breakpoint bp) {
		setProperty(BREAKPOINT_PREFIX + (breakProg++), bp.getDebugCommand());
	}

	public void storeMonitor(Watch w) {
		setProperty(MONITOR_PREFIX + (monProg++), w.getDebugCommand());
	}
}
