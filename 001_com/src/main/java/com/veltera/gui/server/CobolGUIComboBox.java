package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A combo box: ITEM-TO-ADD loads its list, its item takes the text chosen or typed.
 */
public class CobolGUIComboBox extends BaseGUIControl {

	public CobolGUIComboBox(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.COMBO_BOX;
		isInputField = true;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIComboBox(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/** The bits of the styles, as the AWT and ZK RemoteComboBox test them (DROP-DOWN: none). */
	protected long getStyleNumber(String stil) {
		if (stil.equalsIgnoreCase("UNSORTED"))
			return 1L;
		if (stil.equalsIgnoreCase("STATIC-LIST"))
			return 2L;
		if (stil.equalsIgnoreCase("DROP-LIST"))
			return 4L;
		if (stil.equalsIgnoreCase("NOTIFY-DBLCLICK"))
			return 0x100L;
		if (stil.equalsIgnoreCase("NOTIFY-SELCHANGE"))
			return 0x200L;
		if (stil.equalsIgnoreCase("UPPER"))
			return 0x800L;
		if (stil.equalsIgnoreCase("LOWER"))
			return 0x1000L;
		if (stil.equalsIgnoreCase("NO-AUTOSEL"))
			return 0x2000L;
		return super.getStyleNumber(stil);
	}
}
