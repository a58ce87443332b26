/*
 * A panel that carries the activation and self-act flags of a PicobolWidget. It does no event
 * redirection, and its asyncProcessEvent ignores every event.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.LayoutManager;
import java.awt.Panel;

public class PicobolPanel extends Panel implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;

	public PicobolPanel() {
	}
	public PicobolPanel(LayoutManager l) {
		super(l);
	}
	
	public void asyncProcessEvent(AWTEvent e) {}
	
	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
}
