package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A combo box: ITEM-TO-ADD loads its list, its item takes the text chosen or typed.
 */
public class CobolGUIComboBox extends BaseGUIControl {

	public CobolGUIComboBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 8;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIComboBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
