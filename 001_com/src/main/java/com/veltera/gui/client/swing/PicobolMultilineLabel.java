/*
 * Multiline label that takes part in the PicobolWidget flags in name only. Both setters ignore
 * their value, both getters return false, and async events are dropped.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolMultilineLabel extends MultilineLabel implements
		PicobolWidget {

	public void setActiveAccept(boolean b) {
	}

	public boolean getActiveAccept() {
		return false;
	}

	public void setSelfAct(boolean b) {
		// non fare nulla : ignora
	}

	public boolean getSelfAct() {
		return false;
	}

	public void asyncProcessEvent(AWTEvent e) {
		// ignore event
	}
}
