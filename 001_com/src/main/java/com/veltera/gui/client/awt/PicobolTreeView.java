/*
 * A tree view that forwards its events to the nearest enclosing BorderedFrame.MyWindow, or leaves
 * them to TreeView when no such window encloses it. While activated is false it ignores key input
 * arriving through asyncProcessEvent, and its expand, collapse and double-click actions do
 * nothing.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class PicobolTreeView extends TreeView implements PicobolWidget {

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
	
	// nodes are expanded or collapsed only while the widget is active
	protected TreeView expand(TreeViewNode n) {
		if (activated) {
			super.expand(n);
		}
		// Returns this even when nothing was expanded, so callers cannot tell from the result
		// whether the node changed.
		return this;
	}

	protected TreeView collapse(TreeViewNode n) {
		if (activated) {
			super.collapse(n);
		}
		return this;
	}

	// double-clicks are ignored while the widget is not active
	public void doubleClick(TreeViewNode tvn) {
		if (activated) {
			super.doubleClick(tvn);
		}
	}
	
	/**
	 * The window is cached once found. While there is none, the search repeats on every event.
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
	 * Non-key events always reach TreeView processing. Key pressed, released and typed events
	 * reach it only while activated.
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
