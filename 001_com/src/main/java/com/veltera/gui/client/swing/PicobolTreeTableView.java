/*
 * A TreeTableView over a TreeView and a tree model that keeps activation flags, filters keyboard
 * events while inactive in the same way as the other widgets, and copies each activation change
 * onto its tree.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class PicobolTreeTableView extends TreeTableView implements PicobolWidget{

	private boolean activated;
	private boolean selfAct;
	
	public PicobolTreeTableView(TreeView treeView, IsTreeViewModel tableModel) {
		super(treeView, tableModel);
	}

	/**
	 * getTree() must return a PicobolTreeView here, or the cast throws ClassCastException; when it
	 * succeeds, the tree and the table are activated together.
	 */
	public void setActiveAccept(boolean yn) {
		activated = yn;
		((PicobolTreeView)getTree()).setActiveAccept(yn);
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
	
	protected void processEvent(AWTEvent evt) {
		if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(evt);
		}
	}	

}
