package com.veltera.gui.server;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.rts.ICobolVar;

/**
 * A web browser: VALUE is the address of the page it shows.
 */
public class CobolGUIWebBrowser extends BaseGUIControl {

	public CobolGUIWebBrowser(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
		controlPeerType = ControlTypeNumbers.WEB_BROWSER;
		isInputField = false;
		isEventGenerator = true;
	}

	/** A control of a compiled DISPLAY (parent: the screen group, if any). */
	public CobolGUIWebBrowser(BaseGUIControl parent) {
		this(null, null, ScrFactory.getGUIEnviroment());
	}

	/**
	 * The style bits of the web browser, as the clients' browsers read them (the Swing
	 * RemoteWebBrowser.setStyle).
	 */
	protected long getStyleNumber(String styleName) {
		switch (styleName.toUpperCase()) {
		case "USE-RETURN":
			return 0x100L;
		case "USE-TAB":
			return 0x200L;
		case "USE-ALT":
			return 0x400L;
		case "NO-MSG-BEFORE-NAVIGATE":
			return 0x800L;
		default:
			return super.getStyleNumber(styleName);
		}
	}
}
