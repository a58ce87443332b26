package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A chips box: the texts added are shown as chips (its peer holds no value: the item keeps its own).
 */
public class CobolGUIChipsBox extends BaseGUIControl {

	public CobolGUIChipsBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.CHIPS_BOX;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIChipsBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the chips box, as the clients' chips boxes read them (the Swing
	 * RemoteChipsBox.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "UNSORTED":
			return 1L;
		case "NO-BOX":
			return 2L;
		case "BOXED":
			return 4L;
		case "3-D":
			return 0x2000000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
