package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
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
		controlPeerType = ControlTypeNumbers.TREE_VIEW;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUITreeView(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/** The bits of the styles, as the Swing RemoteTreeView tests them. */
	protected long getStyleNumber(String stil) {
		if (stil.equalsIgnoreCase("BOXED")) {
			return 0x00000001;
		} else if (stil.equalsIgnoreCase("NO-BOX")) {
			return 0x00000002;
		} else if (stil.equalsIgnoreCase("BUTTONS")) {
			return 0x00000004;
		} else if (stil.equalsIgnoreCase("SHOW-LINES")) {
			return 0x00000008;
		} else if (stil.equalsIgnoreCase("LINES-AT-ROOT")) {
			return 0x00000010;
		} else if (stil.equalsIgnoreCase("SHOW-SEL-ALWAYS")) {
			return 0x00000020;
		} else if (stil.equalsIgnoreCase("TABLE-VIEW")) {
			return 0x00000040;
		} else if (stil.equalsIgnoreCase("COLUMN-HEADINGS")) {
			return 0x00000080;
		} else if (stil.equalsIgnoreCase("TILED-HEADINGS")) {
			return 0x00000100;
		} else if (stil.equalsIgnoreCase("CENTERED-HEADINGS")) {
			return 0x00000200;
		} else if (stil.equalsIgnoreCase("ADJUSTABLE-COLUMNS")) {
			return 0x00000400;
		} else if (stil.equalsIgnoreCase("REORDERING-COLUMNS")) {
			return 0x00000800;
		} else if (stil.equalsIgnoreCase("SORTABLE-COLUMNS")) {
			return 0x00001000;
		} else if (stil.equalsIgnoreCase("FLAT")) {
			return 0x00002000;
		} else if (stil.equalsIgnoreCase("3-D")) {
			return 0x02000000;
		} else if (stil.equalsIgnoreCase("NOTIFY-MOUSE")) {
			return 0x80000000L;
		} else {
			return super.getStyleNumber(stil);
		}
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
