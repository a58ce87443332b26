package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A check box: its item holds 1 when it is checked, 0 when not; a click can raise an event.
 */
public class CobolGUICheckBox extends BaseGUIControl {

	public CobolGUICheckBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 4;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUICheckBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
