/*
 * Wraps an AWT event for an OutAcceptListener and takes the wrapped event's source as its own, so
 * the wrapped event must not be null.
 */
package com.veltera.gui.client.swing;

import java.awt.AWTEvent;
import java.util.EventObject;

public class OutAcceptEvent extends EventObject {
	private AWTEvent awte;

	public OutAcceptEvent(AWTEvent awte) {
		super(awte.getSource());
		this.awte = awte;
	}

	public AWTEvent getEvent() {
		return awte;
	}
}
