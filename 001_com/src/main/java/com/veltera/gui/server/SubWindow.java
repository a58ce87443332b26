package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A window drawn inside the window that is current when it is displayed (DISPLAY SUBWINDOW): it
 * holds controls as any window does.
 */
public class SubWindow extends BaseGUIWindow {

	protected SubWindow() {
	}

	public SubWindow(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
	}

	/**
	 * DISPLAY WINDOW: the sub-window opens in the window current now, at the line and column
	 * given, and becomes where later controls go; the HANDLE item gets its handle.
	 */
	public BaseGUIControl endDisplay() {
		parentWindow = statusEnv.getGlobActiveWindow();
		if (controlPeerServerId <= 0)
			controlPeerServerId = statusEnv.setServerId(this);
		com.veltera.gui.GuiFactory gf = com.veltera.gui.ScreenUtility.getGuiFactory();
		try {
			if (gf == null || parentWindow == null)
				throw new java.io.IOException("no window to open a sub-window in");
			peer = gf.getSubWindow(parentWindow.getTheObjectId());
			setTheObjectId(peer.getTheObjectId());
			peer.setSize(getSizes(), Float.parseFloat(getProp("LINES").length() > 0
					? getProp("LINES") : "0"));
			peer.setVisible(true);
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
		setHandle(this);
		return this;
	}
}
