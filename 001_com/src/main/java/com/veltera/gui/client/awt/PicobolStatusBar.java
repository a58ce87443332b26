/*
 * A bordered panel that holds the activation and self-act flags of a PicobolWidget plus a link to
 * its RemoteStatusBar. It ignores events passed to asyncProcessEvent.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;

public class PicobolStatusBar extends BorderedPanel implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	/**
	 * Package-visible reference to the status bar given to the constructor.
	 */
	RemoteStatusBar parent;
	
	public PicobolStatusBar(RemoteStatusBar rsb) {
		super(false);
		parent = rsb;
	}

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
	
	public void asyncProcessEvent(AWTEvent e) {

	}
}
