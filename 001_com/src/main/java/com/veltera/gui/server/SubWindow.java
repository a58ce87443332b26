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
}
