package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * An entry field: its item (USING or VALUE) is shown in it, and when an ACCEPT ends the item
 * takes what the user left there.
 */
public class CobolGUIEntryField extends BaseGUIControl {

	public CobolGUIEntryField(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 2;
		isInputField = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIEntryField(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
