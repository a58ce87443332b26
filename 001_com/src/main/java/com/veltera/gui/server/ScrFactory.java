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
}
