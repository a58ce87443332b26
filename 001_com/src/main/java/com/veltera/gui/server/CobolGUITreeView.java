package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A tree view: ITEM-TO-ADD with PARENT builds its nodes, its item takes the handle of the node
 * chosen.
 */
public class CobolGUITreeView extends BaseGUIControl {

	public CobolGUITreeView(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = 14;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUITreeView(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}
}
