/*
 * Scroll bar that ignores every key press, type and release until active-accept is set. Mouse and
 * other events always pass through. The self-act flag is stored but never used here.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;

import javax.swing.JScrollBar;

public class PicobolScrollBar extends JScrollBar implements PicobolWidget {
	private boolean activated;
	private boolean selfAct;

	protected void processEvent(AWTEvent e) {
		if(activated ||(e.getID()!=KeyEvent.KEY_PRESSED && 
						e.getID()!=KeyEvent.KEY_TYPED &&
						e.getID()!=KeyEvent.KEY_RELEASED))
			super.processEvent(e);				 
	}

	public void setActiveAccept(boolean b) {
		activated = b;
	}

	public void asyncProcessEvent(AWTEvent evt) {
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

}
