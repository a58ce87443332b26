package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * An entry field: its item (USING or VALUE) is shown in it, and when an ACCEPT ends the item
 * takes what the user left there.
 */
public class CobolGUIEntryField extends BaseGUIControl {

	public CobolGUIEntryField(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.ENTRY_FIELD;
		isInputField = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIEntryField(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the entry field, as the clients' entry fields read them (the AWT
	 * RemoteEntryField.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "LEFT":
			return 1L;
		case "RIGHT":
			return 2L;
		case "CENTER":
		case "CENTERED":
			return 4L;
		case "VSCROLL":
		case "VSCROLL-BAR":
			return 0xe0L;
		case "USE-RETURN":
			return 0x100L;
		case "USE-TAB":
			return 0x200L;
		case "UPPER":
			return 0x400L;
		case "LOWER":
			return 0x800L;
		case "NO-AUTOSEL":
			return 0x1000L;
		case "READ-ONLY":
			return 0x2000L;
		case "AUTO":
			return 0x4000L;
		case "NOTIFY":
			return 0x8000L;
		case "SECURE":
			return 0x10000L;
		case "NUMERIC":
			return 0x20000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}

	/** SECURE, compiled as the no-echo attribute, is the secure style of the entry field. */
	public BaseGUIControl setNoecho(boolean b) {
		super.setNoecho(b);
		return b ? setStyle("SECURE") : this;
	}

	/** AUTO, compiled as the attribute, is the auto style of the entry field. */
	public BaseGUIControl setAuto(boolean b) {
		auto = b;
		return b ? setStyle("AUTO") : this;
	}
}
