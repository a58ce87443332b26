package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A date entry: its item holds the date chosen (the picture of the item gives the format).
 */
public class CobolGUIDateEntry extends BaseGUIControl {

	public CobolGUIDateEntry(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.DATE_ENTRY;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIDateEntry(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
