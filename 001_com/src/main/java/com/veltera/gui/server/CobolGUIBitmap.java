package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A bitmap: the image of a BITMAP-HANDLE (W$BITMAP) drawn in the window; a click can raise an
 * event.
 */
public class CobolGUIBitmap extends BaseGUIControl {

	public CobolGUIBitmap(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.BITMAP;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIBitmap(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
