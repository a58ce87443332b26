/*
 * An AWT list that redirects its events to the nearest enclosing BorderedFrame.MyWindow, or
 * handles them itself when no such window encloses it. asyncProcessEvent runs List's own
 * processing directly, without that redirect, and lets key events through only while activated is
 * true.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.List;
import java.awt.event.KeyEvent;

public class PicobolList extends List implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private BorderedFrame.MyWindow grandParent;

	public PicobolList() {
		super();
	}
	
	public PicobolList(int rows) {
		super(rows);
	}

	public PicobolList(int rows, boolean multipleMode) {
		super(rows, multipleMode);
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
	 * Walks up the parent chain until it reaches a BorderedFrame.MyWindow or the top. A found
	 * window is cached, but a null result is not, so the search runs again on every event until
	 * the list is placed inside such a window.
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
	 * and all other events always reach List processing.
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
