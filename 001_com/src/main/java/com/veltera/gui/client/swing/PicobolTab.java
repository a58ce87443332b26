/*
 * A Tab for a RemoteTab that tracks activation and self-activation flags, forwards the activation
 * flag to Tab as well, and drops key pressed, released and typed events while not activated. It
 * also implements PicobolTabInterface, and alignment requests have no effect.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class PicobolTab extends Tab implements PicobolWidget, PicobolTabInterface {
	
	private boolean activated;
	private boolean selfAct;
	
	public PicobolTab(boolean yn0, boolean yn1, boolean yn2, boolean yn3, boolean yn4,
			boolean yn5, RemoteTab o) {
		super(yn0, yn1, yn2, yn3, yn4, yn5, o);
	}

	/**
	 * The flag is stored here for getActiveAccept and also passed to Tab's own setActiveAccept, so
	 * both levels see the same value.
	 */
	public void setActiveAccept(boolean yn) {
		activated = yn;
		super.setActiveAccept(yn);
	}

	public void asyncProcessEvent(AWTEvent e) {
	}
	
	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean yn) {
		selfAct = yn;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
	
	protected void processEvent(AWTEvent evt) {
		if (activated ||
				(evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(evt);
		}
	}	

	/**
	 * Required by PicobolTabInterface; the index and align arguments are not used.
	 */
	public void setAlignmentAt(int index, String align) {
		// do nothing
	}
	
}
