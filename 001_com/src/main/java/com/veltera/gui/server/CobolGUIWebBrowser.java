package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A web browser: VALUE is the address of the page it shows.
 */
public class CobolGUIWebBrowser extends BaseGUIControl {

	public CobolGUIWebBrowser(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 15;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIWebBrowser(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
