package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A frame: a box, with a title, drawn around other controls; it takes no input.
 */
public class CobolGUIFrame extends BaseGUIControl {

	public CobolGUIFrame(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.FRAME;
		isInputField = false;
		isEventGenerator = false;
	}

	/**
	 * The style bits of DISPLAY BOX (BOX) and DISPLAY LINE (VERTICAL, HORIZONTAL), as the
	 * clients' frames read them.
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "VERTICAL":
			return 0x100L;
		case "HORIZONTAL":
			return 0x200L;
		case "BOX":
			return 0x400L;
		default:
			return super.getStyleNumber(styleName);
		}
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIFrame(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
