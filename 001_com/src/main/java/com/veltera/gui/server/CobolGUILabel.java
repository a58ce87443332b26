package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A label: text the window shows, taking no input.
 */
public class CobolGUILabel extends BaseGUIControl {

	public CobolGUILabel(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 1;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUILabel(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
