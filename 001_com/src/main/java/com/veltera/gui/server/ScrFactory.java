package com.veltera.gui.server;

import com.veltera.rts.VelteraSystem;

/**
 * Where compiled programs and GUI routines get the screen objects of their run unit.
 */
public class ScrFactory {

	/**
	 * The screen environment of the current run unit, made on first use.
	 */
	public static CobolGUIEnvironment getGUIEnviroment() {
		synchronized (VelteraSystem.getContext()) {
			CobolGUIEnvironment env = (CobolGUIEnvironment) VelteraSystem.get(CobolGUIEnvironment.class);
			if (env == null) {
				env = new CobolGUIEnvironment();
				VelteraSystem.set(CobolGUIEnvironment.class, env);
			}
			return env;
		}
	}

	/**
	 * DISPLAY MESSAGE BOX: a box of the current run unit.
	 */
	public static DisplayMessageBox getGUIMessageBox() {
		return new DisplayMessageBox(getGUIEnviroment());
	}

	/**
	 * DISPLAY ... WINDOW: a window of the given type (STANDARD, FLOATING, INDEPENDENT,
	 * INITIAL) of the current run unit; endDisplay opens it.
	 */
	public static DisplayWindow getGUIDisplayWindow(String type) {
		return new DisplayWindow(type, null, getGUIEnviroment());
	}

	/** W$MOUSE: the mouse as the last event of the run unit told it, null when none did. */
	public static com.veltera.gui.MouseInfo getLastMouseStatus() {
		return getGUIEnviroment().getLastMouseStatus();
	}

	/** C$SBAR: a status bar of the current run unit; endDisplay puts it in the window. */
	public static CobolGUIStatusBar getGUIStatusBar(String name, BaseGUIControl parent) {
		return new CobolGUIStatusBar(name, null, getGUIEnviroment());
	}

	/** DISPLAY TOOL-BAR: a tool bar of the current window; endDisplay shows it. */
	public static DisplayToolBar getGUIDisplayToolBar() {
		return new DisplayToolBar(getGUIEnviroment(), null);
	}

	/** DISPLAY WINDOW: a sub-window of the current window; endDisplay opens it. */
	public static SubWindow getGUISubWindow() {
		return new SubWindow("WINDOW", null, getGUIEnviroment());
	}

	/** DISPLAY WINDOW UPON h: as getGUISubWindow (the window of h is made current first). */
	public static SubWindow getGUISubWindow(com.veltera.rts.ICobolVar upon) {
		BaseGUIControl w = getGUIEnviroment().getHandleControl(upon);
		if (w instanceof DisplayWindow)
			getGUIEnviroment().setActiveWindow((DisplayWindow) w);
		return getGUISubWindow();
	}

	/** DISPLAY BOX, DISPLAY LINE: a frame drawn in the current window. */
	public static CobolGUIFrame getGUIFrame(String type, BaseGUIControl parent) {
		return new CobolGUIFrame(type, null, getGUIEnviroment());
	}
}
