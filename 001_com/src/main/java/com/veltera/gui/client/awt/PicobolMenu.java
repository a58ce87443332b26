/*
 * A menu whose events go to the main window of the RemoteDisplayWindow registered for its owner's
 * parent window. It falls back to Menu processing when no such window is found, and drops events
 * while it is blocked or released.
 */
package com.veltera.gui.client.awt;

import java.awt.AWTEvent;
import java.awt.Menu;
import java.awt.event.ActionListener;

public class PicobolMenu extends Menu implements PicobolMenuComponent {
	private boolean block;
	private boolean released;
	private ActionListener al;
	private RemoteMenu owner;
	public PicobolMenu(RemoteMenu rm) {
		super();
		owner = rm;
	}
	
	public void setBlock(boolean b) {
		if (released)
			return;
		block = b;
	}	
		
	public boolean getBlock() {
		return block;
	}
	
	/**
	 * The owner's parent window is looked up in the factory's client on every event, so the event
	 * follows whichever display window is registered at that moment.
	 */
	protected void processEvent(AWTEvent e) {
		if (released || block) {
			return;
		}
		RemoteDisplayWindow dw;
		dw = (RemoteDisplayWindow)owner.getGuiFactory().getClient().getId(owner.getParentWindow());
		if (dw != null)
			dw.getMainWindow().processEvent(e);
		else
			super.processEvent(e);
	}

	/**
	 * Skips the block flags and the forwarding, and runs Menu's own processing.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		super.processEvent(e);
	}

	/**
	 * Sets block first and released second. Once released is true, setBlock returns early, so the
	 * menu stays blocked.
	 */
	public void setReleased(boolean r) {
		this.setBlock(true);
		released = r;
	}
	
	/**
	 * Replaces the previously added listener, so that only one is registered.
	 */
	public void addActionListener(ActionListener l) {
		if (al != null) {
			super.removeActionListener(al);
		}
		al = l;
		super.addActionListener(l);
	}
}
