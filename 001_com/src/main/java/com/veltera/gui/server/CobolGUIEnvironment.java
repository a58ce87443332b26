package com.veltera.gui.server;

/**
 * The screens of one run unit: its windows, the active one and the state of ACCEPT.
 */
public class CobolGUIEnvironment {

	/** The active window of the run unit, whatever thread made it active. */
	private DisplayWindow globActiveWindow;

	public DisplayWindow getGlobActiveWindow() {
		return globActiveWindow;
	}
}
