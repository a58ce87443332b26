package com.veltera.gui.server;

import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraSystem;

import java.io.IOException;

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

	/** DISPLAY of an item or literal at a line and column of the character screen. */
	public static CobolGUITerminalDisplay getGUITerminalDisplay(ICobolVar v) {
		CobolGUITerminalDisplay c = new CobolGUITerminalDisplay(null, null, getGUIEnviroment());
		c.setValue(v);
		return c;
	}

	/** The same, for programs compiled RM-compatible. */
	public static CobolGUITerminalDisplay getGUITerminalDisplay(boolean rm, ICobolVar v) {
		return getGUITerminalDisplay(v);
	}

	/** A screen of the SCREEN SECTION: its entries are added to it (addScreenChild). */
	public static CobolGUITerminalAcceptScreen getGUITerminalAcceptScreen() {
		return new CobolGUITerminalAcceptScreen(null, null, getGUIEnviroment());
	}

	/** ACCEPT of an item at a line and column of the character screen. */
	public static CobolGUITerminalAccept getGUITerminalAccept(ICobolVar v) {
		CobolGUITerminalAccept c = new CobolGUITerminalAccept(null, null, getGUIEnviroment());
		c.setValue(v);
		return c;
	}

	public static CobolGUITerminalAccept getGUITerminalAccept(boolean rm, ICobolVar v) {
		return getGUITerminalAccept(v);
	}

	/**
	 * ACCEPT ... FROM SCREEN, C$SCRD: size characters of the current window's character screen
	 * from line, col (from 1) go into target, their attributes into attr when it is given.
	 */
	public static void acceptFromScreen(CobolGUIEnvironment env, int line, int col, int size,
			ICobolVar target, ICobolVar attr) {
		DisplayWindow w = env.getCurrentWindow();
		if (w == null || w.getPeer() == null)
			return;
		try {
			target.set(w.getPeer().acceptFromScreen(line, col, size));
			if (attr != null)
				attr.set(w.getPeer().attrFromScreen(line, col, size));
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public static void acceptFromScreen(CobolGUIEnvironment env, int line, int col, int size,
			ICobolVar target) {
		acceptFromScreen(env, line, col, size, target, null);
	}

	/**
	 * C$SCWR, CBL_CLEAR_SCR: size characters of text (with the attributes of attr, when given)
	 * are written on the current window's character screen at line, col (from 1).
	 */
	public static void writeToScreen(CobolGUIEnvironment env, int line, int col, int size,
			ICobolVar text, ICobolVar attr) {
		DisplayWindow w = env.getCurrentWindow();
		if (w == null || w.getPeer() == null)
			return;
		try {
			w.getPeer().writeToScreen(line, col, size, text.toString(),
					attr != null ? new String(attr.getBytes(), "ISO-8859-1") : null);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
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
