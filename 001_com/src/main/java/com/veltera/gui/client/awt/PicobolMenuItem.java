/*
 * A menu item that forwards its events to the main window of its owner's display window, or
 * handles them itself when none is registered.
 */
package com.veltera.gui.client.awt;

import java.awt.AWTEvent;
import java.awt.MenuItem;

public class PicobolMenuItem extends MenuItem implements PicobolMenuComponent {
	private RemoteMenu owner;
	public PicobolMenuItem(String txt) {
		super(txt);
	}
	
	protected void processEvent(AWTEvent e) {
		RemoteDisplayWindow dw;
		dw = (RemoteDisplayWindow)owner.getGuiFactory().getClient().getId(owner.getParentWindow());
		if (dw != null)
			dw.getMainWindow().processEvent(e);
		else
			super.processEvent(e);
	}

	public void asyncProcessEvent(AWTEvent e) {
		super.processEvent(e);
	}

	/**
	 * Must be called before any event arrives, because processEvent dereferences owner.
	 */
	public void setOwner(RemoteMenu rm) {
		owner = rm;
	}

}
