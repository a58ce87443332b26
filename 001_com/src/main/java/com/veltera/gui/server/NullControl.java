package com.veltera.gui.server;

/**
 * The control of an ACCEPT OMITTED given a LINE and COL: none. No field takes the focus, the
 * ACCEPT waits on the current window for the key that ends it.
 */
public class NullControl extends BaseGUIControl {

	public static NullControl getInstance() {
		return new NullControl();
	}
}
