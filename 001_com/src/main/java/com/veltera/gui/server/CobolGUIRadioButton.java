package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A radio button: the buttons of one GROUP share an item, which takes the GROUP-VALUE of the
 * button chosen.
 */
public class CobolGUIRadioButton extends BaseGUIControl {

	public CobolGUIRadioButton(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.RADIO_BUTTON;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIRadioButton(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the radio button, as the clients' radio buttons read them (the Swing
	 * RemoteRadioButton.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "NO-GROUP-TAB":
			return 1L;
		case "LEFT-TEXT":
			return 2L;
		case "VTOP":
			return 0x200L;
		case "MULTILINE":
			return 0x400L;
		case "FLAT":
			return 0x800L;
		case "BITMAP":
			return 0x8000L;
		case "TRANSPARENT":
			return 0x10000L;
		case "SELF-ACT":
			return 0x400000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
