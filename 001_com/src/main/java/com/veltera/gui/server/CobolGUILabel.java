package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A label: text the window shows, taking no input.
 */
public class CobolGUILabel extends BaseGUIControl {

	public CobolGUILabel(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.LABEL;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUILabel(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the label, as the clients' labels read them (the ZK RemoteLabel.setStyle).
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
		case "NO-KEY-LETTER":
			return 8L;
		case "TRANSPARENT":
			return 0x10L;
		case "TOP":
			return 0x100L;
		case "BOTTOM":
			return 0x200L;
		case "VERTICAL":
			return 0x1000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
