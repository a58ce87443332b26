/*
 * CheckBox subclass that filters events in two stages. An optional OutAcceptListener may consume
 * any event first. Item and action events then need active-accept or self-act, key presses need
 * active-accept, and all other events pass through.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

public class PicobolCheckbox extends CheckBox implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private OutAcceptListener oaListener;

	public Insets getMargin() {
		return new Insets(0, 0, 0, 0);
	}

	protected void processEvent(AWTEvent event) {
		if (oaListener != null) {
			if (oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(event))) {
				return;
			}
		}
		if (event instanceof ItemEvent || event instanceof ActionEvent) {
			if (activated || selfAct) {
				super.processEvent(event);
			}
		} else if (activated || event.getID() != KeyEvent.KEY_PRESSED) {
			super.processEvent(event);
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

	/**
	 * Only one listener is held, so this replaces any earlier one.
	 */
	public void addOutAcceptListener(OutAcceptListener oaListener) {
		this.oaListener = oaListener;
	}

	public void removeOutAcceptListener() {
		this.oaListener = null;
	}
}
