package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A frame: a box, with a title, drawn around other controls; it takes no input.
 */
public class CobolGUIFrame extends BaseGUIControl {

	public CobolGUIFrame(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 9;
		isInputField = false;
		isEventGenerator = false;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIFrame(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
