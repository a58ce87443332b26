/*
 * A TabNative for a RemoteTab, configured with seven flags and two style strings, that stores
 * activation and self-activation flags. Unlike PicobolTab, its setActiveAccept only records the
 * flag and does not pass it on to the superclass.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class PicobolTabNative extends TabNative implements PicobolWidget{

	/**
	 * A fixed serial version keeps the serialized form from depending on a computed value.
	 */
	private static final long serialVersionUID = 0L;
	private boolean activated;
	private boolean selfAct;
	
	public PicobolTabNative(boolean yn0, boolean yn1, boolean yn2, boolean yn3, boolean yn4,
			boolean yn5, boolean yn6, String styleTab, String styleNoTab,
			RemoteTab o) {
		super(yn0, yn1, yn2, yn3, yn4, yn5, yn6, styleTab, styleNoTab, o);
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
	
	protected void processEvent(AWTEvent e) {
		if (!activated &&
				(e.getID() == KeyEvent.KEY_PRESSED ||
				e.getID() == KeyEvent.KEY_RELEASED ||
				e.getID() == KeyEvent.KEY_TYPED)) {
			if (!activated &&
					(e.getID() == KeyEvent.KEY_PRESSED ||
					e.getID() == KeyEvent.KEY_RELEASED ||
					e.getID() == KeyEvent.KEY_TYPED)) {
				super.processEvent(e);
			}
		} else {
			super.processEvent(e);
		}

	}
	
}
