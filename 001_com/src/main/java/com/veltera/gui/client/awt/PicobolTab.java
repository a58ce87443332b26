/*
 * A Tab that forwards its events to the nearest enclosing BorderedFrame.MyWindow, or handles them
 * itself when there is none. Through asyncProcessEvent it lets key input reach Tab processing only
 * while activated.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class PicobolTab extends Tab implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private BorderedFrame.MyWindow grandParent;

	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public boolean getActiveAccept() {
		return activated;
	}

	public void setSelfAct(boolean b) {
		selfAct = b;
	}

	public boolean getSelfAct() {
		return selfAct;
	}
	
	/**
	 * Caches the window once one is found. While none encloses the tab, the search repeats on each
	 * event.
	 */
	private BorderedFrame.MyWindow getGrandParent() {
		if (grandParent == null) {
			Container p = getParent();
			while (!(p instanceof BorderedFrame.MyWindow) && p != null) {
				p = p.getParent();
			}
			grandParent = (BorderedFrame.MyWindow)p;
		}
		return grandParent;
	}

	protected void processEvent(AWTEvent e) {
		if (getGrandParent() == null) {
			super.processEvent(e);
		} else {
			grandParent.processEvent(e);
		}
	}

	/**
	 * Key pressed, released and typed events are dropped unless activated is true. Mouse, focus
	 * and other events always pass.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		if (activated ||
		    (e.getID() != KeyEvent.KEY_PRESSED &&
		     e.getID() != KeyEvent.KEY_RELEASED &&
		     e.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(e);
		} 
	}
}
