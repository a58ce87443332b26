package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A radio button: the buttons of one GROUP share an item, which takes the GROUP-VALUE of the
 * button chosen.
 */
public class CobolGUIRadioButton extends BaseGUIControl {

	public CobolGUIRadioButton(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 5;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIRadioButton(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
