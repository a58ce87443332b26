/*
 * A JSlider that keeps activation and self-activation flags and filters its own events by the
 * activation flag. While not activated it discards key pressed, released and typed events but
 * still processes mouse, focus and other events; activated starts false.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JSlider;

public class PicobolSlider extends JSlider implements PicobolWidget {
	
	private boolean activated;
	private boolean selfAct;

	/**
	 * Example: with activated false, a KEY_PRESSED event is dropped, while a MOUSE_PRESSED event
	 * still reaches JSlider's handling.
	 */
	protected void processEvent(AWTEvent evt) {
		if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(evt);
		}
	}

	public void setActiveAccept(boolean yn) {
		activated = yn;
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

}
