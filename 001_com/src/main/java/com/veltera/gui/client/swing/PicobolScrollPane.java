/*
 * Wraps a PicobolWidget in a ScrollPane and passes the activation flag through to it, so the pane
 * reports and changes the wrapped widget's state instead of keeping its own.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Component;

public class PicobolScrollPane extends ScrollPane implements PicobolWidget {

	private PicobolWidget comp;

	public PicobolScrollPane(PicobolWidget comp) {
		super((Component) comp);
		this.comp = comp;
	}

	public void setActiveAccept(boolean yn) {
		comp.setActiveAccept(yn);
	}

	public void asyncProcessEvent(AWTEvent e) {
	}

	public boolean getActiveAccept() {
		return comp.getActiveAccept();
	}

	/**
	 * Self-activation is not tracked here: the setter does nothing and getSelfAct returns false
	 * whatever was set.
	 */
	public void setSelfAct(boolean yn) {
	}

	public boolean getSelfAct() {
		return false;
	}
	
}
