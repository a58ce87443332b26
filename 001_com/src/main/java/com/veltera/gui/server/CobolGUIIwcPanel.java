package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * An IWC panel: a panel of a web page shown in the window; VALUE is the address of the page.
 */
public class CobolGUIIwcPanel extends BaseGUIControl {

	public CobolGUIIwcPanel(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.IWC_PANEL;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIIwcPanel(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
