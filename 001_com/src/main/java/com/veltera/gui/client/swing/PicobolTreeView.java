/*
 * A TreeView built from a tree model and a GradientManager that records activation and
 * self-activation flags. While activated is false it drops key pressed, released and typed events
 * and passes all other events to TreeView; PicobolTreeTableView sets this flag whenever its own
 * flag changes.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

public class PicobolTreeView extends TreeView implements PicobolWidget{

	private boolean activated;
	private boolean selfAct;
	
	public PicobolTreeView(IsTreeViewModel tableModel, GradientManager gradientManager) {
		super(tableModel, gradientManager);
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
	
	protected void processEvent(AWTEvent evt) {
		if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
				evt.getID() != KeyEvent.KEY_RELEASED &&
				evt.getID() != KeyEvent.KEY_TYPED)) {
			super.processEvent(evt);
		}
	}	

}
