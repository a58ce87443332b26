package com.veltera.gui.server;

import com.veltera.gui.ParamsValues;
import com.veltera.rts.ICobolVar;

import java.io.IOException;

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

	/** The handle of the last node added (the peer numbers its nodes as told, property 492). */
	private int nodeCount;

	/** ITEM-TO-ADD: the peer is told the handle of the new node first, 1 for the first. */
	String controlPeersetProp(int propId, String buffer, int precision, boolean refresh)
			throws IOException {
		if (propId == ParamsValues.getParamValue("ITEM-TO-ADD").intValue())
			super.controlPeersetProp(492, String.valueOf(++nodeCount), -1, refresh);
		return super.controlPeersetProp(propId, buffer, precision, refresh);
	}
}
