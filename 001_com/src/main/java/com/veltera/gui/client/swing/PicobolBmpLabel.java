/*
 * BmpLabel subclass that meets PicobolWidget by storing the active-accept and self-act flags in
 * plain fields, which only the getters here read; asyncProcessEvent does nothing.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolBmpLabel extends BmpLabel implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;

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
}
