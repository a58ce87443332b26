/*
 * Label that stores the active-accept and self-act flags as plain fields and only reports them
 * back. Neither flag changes how the label behaves.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolLabel extends Label implements PicobolWidget {

	private boolean activated;
	private boolean selfAct;

	public void setActiveAccept(boolean b) {
		activated = b;

	}

	public void asyncProcessEvent(AWTEvent evt) {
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

	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
	}
}
