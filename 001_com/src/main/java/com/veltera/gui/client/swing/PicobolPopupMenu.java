/*
 * Popup menu that, in hamburger mode, ignores requests to hide, so it stays open until
 * closeHamburger is called. Other popups hide and show normally.
 */
package com.veltera.gui.client.swing;

import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;

/**************************************************************************************************************************
 * This class takes the place of JPopupMenu
 *
 */
public class PicobolPopupMenu extends JPopupMenu implements PicobolMenuElement {

	private static final long serialVersionUID = 1L;
	private final boolean hamburger;
	public PicobolPopupMenu(boolean hamburger){
		this.hamburger = hamburger;
	}
	public void processEvent(KeyEvent se) {
		super.processKeyEvent(se);
	}
	
	/**
	 * Showing always goes through; hiding is skipped only for a hamburger popup.
	 */
	public void setVisible(boolean visible) {
		if (visible || !hamburger) {
			super.setVisible(visible);
		}
	}

	public void closeHamburger() {
		if (hamburger) {
			super.setVisible(false);
		}
	}
}
