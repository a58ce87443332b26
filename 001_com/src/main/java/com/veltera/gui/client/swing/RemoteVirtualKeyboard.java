package com.veltera.gui.client.swing;

import java.awt.event.KeyEvent;

/**
 * The keyboard of the Swing client, as the controls ask it: which key opens the search of a
 * control (Ctrl+F, in a web browser, a tree view, a grid or a list box).
 */
public class RemoteVirtualKeyboard {

	/** True when the key (a KeyEvent code) with these modifiers is the control's search key. */
	public boolean isSearchKey(int code, boolean shift, boolean ctrl, boolean alt, String control) {
		return code == KeyEvent.VK_F && ctrl && !shift && !alt;
	}
}
