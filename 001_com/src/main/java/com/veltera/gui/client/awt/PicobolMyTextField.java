/*
 * A text field that forwards its events to the nearest enclosing BorderedFrame.MyWindow, falling
 * back to MyTextField when no such window encloses it. asyncProcessEvent is the way back into
 * MyTextField processing, and it lets key input in only while activated is set.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class PicobolMyTextField extends MyTextField implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private BorderedFrame.MyWindow grandParent;

	/**
	 * Enabling focus, key and mouse events makes AWT deliver them to processEvent even when no
	 * listeners are registered.
	 */
	public PicobolMyTextField() {
		super();
		enableEvents(AWTEvent.FOCUS_EVENT_MASK |
			AWTEvent.KEY_EVENT_MASK |
			AWTEvent.MOUSE_EVENT_MASK);
	}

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
	 * A null result is not cached, so the parent chain is searched again on the next event.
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
	 * Key pressed, released and typed events are filtered out while activated is false. Focus,
	 * mouse and all other events always pass.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		if (activated ||
	        (e.getID() != KeyEvent.KEY_PRESSED &&
	         e.getID() != KeyEvent.KEY_RELEASED &&
	         e.getID() != KeyEvent.KEY_TYPED)) {
					super.processEvent(e);
				} 
	}

	/**
	 * Prints the key event type, its character and the activated flag to standard output. Events
	 * that are not key events print nothing.
	 */
	private void debug(AWTEvent e) {
		if (!(e instanceof KeyEvent))
			return;
		KeyEvent ke = (KeyEvent)e;
		switch(e.getID()) {
		case KeyEvent.KEY_PRESSED:
			System.out.print("KEY_PRESSED");
			break;
		case KeyEvent.KEY_RELEASED:
			System.out.print("KEY_RELEASED");
			break;
		case KeyEvent.KEY_TYPED:
			System.out.print("KEY_TYPED");
			break;
		}
		System.out.println("; keyChar = '" + ke.getKeyChar() +
				"', activated = " + activated);
	}
}
