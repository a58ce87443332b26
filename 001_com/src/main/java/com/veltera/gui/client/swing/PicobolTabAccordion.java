/*
 * A TabAccordion built with a GradientManager that implements both PicobolWidget and
 * PicobolTabInterface. It keeps its own activation flag while also passing it to TabAccordion, and
 * it discards keyboard events until activated; events that are not key events always go through.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class PicobolTabAccordion extends TabAccordion implements PicobolWidget, PicobolTabInterface {
	
	private boolean activated;
	private boolean selfAct;

	public PicobolTabAccordion(boolean yn0, boolean yn1, boolean yn2, boolean yn3, GradientManager gradient) {
		super(yn0, yn1, yn2, yn3, gradient);
	}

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
	
	/**
	 * Example: while inactive, a KEY_TYPED event stops here, while a mouse click is handled by
	 * TabAccordion.
	 */
	protected void processEvent(AWTEvent evt) {
		if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(evt);
		}
	}

}
