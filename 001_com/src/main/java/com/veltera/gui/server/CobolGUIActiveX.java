package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * An ActiveX control (OLE): CLSID names it; its properties and methods are those of the control,
 * and its events come to the program.
 */
public class CobolGUIActiveX extends BaseGUIControl {

	public CobolGUIActiveX(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.OLE;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIActiveX(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
