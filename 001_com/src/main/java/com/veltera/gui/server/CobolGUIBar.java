package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A bar: a line or box drawn in the window; it takes no input.
 */
public class CobolGUIBar extends BaseGUIControl {

	public CobolGUIBar(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.BAR;
		isInputField = false;
		isEventGenerator = false;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIBar(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
