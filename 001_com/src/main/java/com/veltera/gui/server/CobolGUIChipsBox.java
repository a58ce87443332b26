package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A chips box: the texts added are shown as chips (its peer holds no value: the item keeps its own).
 */
public class CobolGUIChipsBox extends BaseGUIControl {

	public CobolGUIChipsBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 26;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIChipsBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
