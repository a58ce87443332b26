/*
 * ChipsBoxContainer subclass built for a RemoteChipsBox, filtering events in two stages. An
 * optional OutAcceptListener may consume any event first. Item and action events then need
 * active-accept or self-act. Every other event, including mouse and focus events, is dropped
 * unless active-accept is on.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;

public class PicobolChipsbox extends ChipsBoxContainer implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private OutAcceptListener oaListener;
	
	public Insets getMargin() {
		return new Insets(0, 0, 0, 0);
	}
	
	protected void processEvent(AWTEvent event) {
		if (oaListener != null && oaListener.bufferedOutAcceptEvent(new OutAcceptEvent(event))) {
			return;
		}
		if (event instanceof ItemEvent || event instanceof ActionEvent) {
			if (activated || selfAct) {
				super.processEvent(event);
			}
		} else if (activated) {
			super.processEvent(event);
		}
	}

	/**
	 * Constructs a new <code>PicobolChipsbox</code> for the given remote
	 * chips box.
	 * 
	 * @param box
	 *            the <code>RemoteChipsBox</code> this container belongs to.
	 */
	public PicobolChipsbox(RemoteChipsBox box) {
		super(box);
		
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
