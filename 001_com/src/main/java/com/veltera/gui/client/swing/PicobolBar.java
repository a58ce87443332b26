/*
 * Bar subclass that meets PicobolWidget by storing the active-accept and self-act flags in plain
 * fields and returning them from the getters, while asyncProcessEvent does nothing. Setting the
 * foreground color also calls repaint.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Color;

public class PicobolBar extends Bar implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;

	public PicobolBar() {
		super();
	}

	public PicobolBar(int orientation) {
		super(orientation);
	}

	public void setActiveAccept(boolean active) {
		activated = active;
	}

	public void asyncProcessEvent(AWTEvent e) {
	}
	
	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean selfAct) {
		this.selfAct = selfAct;
	}
	public boolean getSelfAct() {
		return selfAct;
	}
	public void setForeground(Color c) {
		super.setForeground(c);
		repaint();
	}
}
