package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A check box: its item holds 1 when it is checked, 0 when not; a click can raise an event.
 */
public class CobolGUICheckBox extends BaseGUIControl {

	public CobolGUICheckBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.CHECK_BOX;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUICheckBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the check box, as the clients' check boxes read them (the AWT
	 * RemoteCheckBox.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "BITMAP":
			return 0x8000L;
		case "SELF-ACT":
			return 0x400000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
