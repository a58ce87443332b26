/*
 * A DesktopWebBrowser that forwards its events to the nearest enclosing BorderedFrame.MyWindow, or
 * handles them itself when none encloses it.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.net.URL;

public class PicobolWebBrowser extends DesktopWebBrowser implements
		PicobolWidget {
	private boolean activated;
	private boolean selfAct;
	private BorderedFrame.MyWindow grandParent;
	
	public PicobolWebBrowser() {
		super();
	}
	
	/**
	 * Protected, so only subclasses and classes in this package can create the browser at a given
	 * URL.
	 */
	protected PicobolWebBrowser(URL aURL) {
		super(aURL);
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
	 * Cached after the first successful search. While no such window encloses the browser, the
	 * search repeats on each event.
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
	 * Unlike the other widgets here, drops every event while not activated, not only key events.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		if (activated) {
			super.processEvent(e);
		}
	}

}
