/*
 * Button subclass whose event handling depends on the active-accept and self-act flags. Key
 * presses reach the button only while active-accept is on. Action events are dispatched except
 * when keyStatus equals KEY_TYPED, in which case the event is kept in spaceEvent. keyStatus is
 * reset to 0 before each other dispatch.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.SwingConstants;

public class PicobolButton extends Button implements PicobolWidget {
	private int keyStatus;
	private boolean activated;
	private boolean selfAct;
	private ActionEvent spaceEvent;

	public PicobolButton() {
		setActiveAccept(activated);
	}

	/**
	 * Gives one pixel of margin on each axis whose alignment is not CENTER; for example,
	 * left-aligned, vertically centered content yields Insets(0, 1, 0, 1).
	 */
	public Insets getMargin() {
		int v = 0;
		int h = 0;
		if (getVerticalAlignment() != SwingConstants.CENTER) {
			v = 1;
		}
		if (getHorizontalAlignment() != SwingConstants.CENTER) {
			h = 1;
		}
		return new Insets(v, h, v, h);
	}

	protected void processEvent(AWTEvent event) {
		switch (event.getID()) {
		// While active-accept is off, key presses are dropped without touching keyStatus.
		case KeyEvent.KEY_PRESSED:
			if (activated) {
				keyStatus = 0;
				super.processEvent(event);
			}
			break;
		case ActionEvent.ACTION_PERFORMED:
			if (activated || selfAct) {
				if (keyStatus == KeyEvent.KEY_TYPED) {
					keyStatus = ActionEvent.ACTION_PERFORMED;
					spaceEvent = (ActionEvent) event;
				} else {
					keyStatus = 0;
					super.processEvent(event);
				}
			} else {
				keyStatus = 0;
				super.processEvent(event);
			}
			break;
		default:
			keyStatus = 0;
			super.processEvent(event);
			break;
		}
	}

	public void setActiveAccept(boolean active) {
		activated = active;
	}

	public void asyncProcessEvent(AWTEvent e) {
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean selfAct) {
		this.selfAct = selfAct;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
}
