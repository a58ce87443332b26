/*
 * A list box that forwards its events to the nearest enclosing BorderedFrame.MyWindow, or handles
 * them itself without one. It keeps its activation flag in step with its inner list and paging
 * buttons.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;

public class PicobolMyListBox extends MyListBox implements PicobolWidget {

	private boolean activated;
	private boolean selfAct;
	private BorderedFrame.MyWindow grandParent;

	public PicobolMyListBox(GuiFactoryImpl gf, int r, int s, boolean p, boolean ns, int ds) {
		super(gf, r, s, p, ns, ds);
	}

	/**
	 * Pushes the flag to the inner list and the four buttons inherited from MyListBox, skipping
	 * any that are still null. This way the parts accept or refuse input together.
	 */
	public void setActiveAccept(boolean b) {
		activated = b;
		if (list != null) {
			list.setActiveAccept(b);
		}
		if (btnPrev != null) {
			btnPrev.setActiveAccept(b);
		}
		if (btnNext != null) {
			btnNext.setActiveAccept(b);
		}
		if (btnPPrev != null) {
			btnPPrev.setActiveAccept(b);
		}
		if (btnPNext != null) {
			btnPNext.setActiveAccept(b);
		}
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
	 * A found window is cached. While there is none, the search repeats on each event and
	 * processEvent leaves the event to MyListBox.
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
	 * Passes every event to MyListBox processing whatever activated holds, key events included,
	 * because the filtering happens in the inner list and buttons.
	 */
	public void asyncProcessEvent(AWTEvent e) {
		super.processEvent(e);
	}
}
