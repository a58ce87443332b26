package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A ribbon: a bar of tabs whose pages hold push buttons and other controls; choosing one raises
 * its event.
 */
public class CobolGUIRibbon extends BaseGUIControl {

	public CobolGUIRibbon(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.RIBBON;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIRibbon(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
