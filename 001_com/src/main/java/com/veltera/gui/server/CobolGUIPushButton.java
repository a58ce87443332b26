package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A push button: pressing it ends the ACCEPT with its EXCEPTION-VALUE as the key status.
 */
public class CobolGUIPushButton extends BaseGUIControl {

	public CobolGUIPushButton(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.PUSH_BUTTON;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIPushButton(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
