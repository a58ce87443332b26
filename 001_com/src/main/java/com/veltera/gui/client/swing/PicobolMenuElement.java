package com.veltera.gui.client.swing;

import java.awt.event.KeyEvent;

/**************************************************************************************************************************
 * This interface is for menu objects that needs a custom processEvent method.
 *
 */
public interface PicobolMenuElement {
	/**
	 * Gives menu elements an entry point for key events forwarded to processKeyEvent.
	 */
	public void processEvent(KeyEvent ke);
}
