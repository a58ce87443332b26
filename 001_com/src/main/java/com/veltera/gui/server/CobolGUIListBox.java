package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A list box: ITEM-TO-ADD loads it, RESET-LIST empties it; its value is the selected item, and
 * QUERY-INDEX with ITEM-VALUE reads an item back.
 */
public class CobolGUIListBox extends BaseGUIControl {

	public CobolGUIListBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.LIST_BOX;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIListBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/** The text of item index (1 for the first) as the list holds it; "" when there is none. */
	public String getItem(int index) {
		setProp("QUERY-INDEX", String.valueOf(index));
		return getProp("ITEM-VALUE");
	}

	/**
	 * The style bits of the list box, as the clients' list boxes read them (the AWT
	 * RemoteListBox.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "UNSORTED":
			return 1L;
		case "NOTIFY-DBLCLICK":
			return 0x100L;
		case "NOTIFY-SELCHANGE":
			return 0x200L;
		case "PAGED":
			return 0x400L;
		case "NO-SEARCH":
			return 0x2000L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
