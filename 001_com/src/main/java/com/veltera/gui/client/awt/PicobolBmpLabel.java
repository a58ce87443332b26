/*
 * A BmpLabel whose events go to the nearest BorderedFrame.MyWindow ancestor when it has one. Its
 * own handling runs through asyncProcessEvent, where key events pass only while active-accept is
 * set.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.event.KeyEvent;

public class PicobolBmpLabel	extends 
	BmpLabel
	implements 
	PicobolWidget {
	private boolean activated,
					selfAct;
	private BorderedFrame.MyWindow grandParent;

	/**
	 * The ancestor is cached once found; while none is found the field stays null and the next
	 * call searches the parents again.
	 */
	private BorderedFrame.MyWindow getGrandParent() {
		if (grandParent == null) {
			Container p = getParent();
			while (!(p instanceof BorderedFrame.MyWindow)) {
				if (p == null) {
					break;
				}
				p = p.getParent();
			}
			grandParent = (BorderedFrame.MyWindow)p;
		}
		return grandParent;
	}
	protected void processEvent(AWTEvent evt) {
  		if (getGrandParent() == null) {
  			super.processEvent(evt);
  		}
  		else {
  			grandParent.processEvent(evt);
  		}
	}

  /**
   * Mouse and other non-key events always pass; key presses, releases and typed keys pass only
   * when activated.
   */
  public void asyncProcessEvent(AWTEvent evt)
  {
     if (activated || (evt.getID() != KeyEvent.KEY_PRESSED &&
                       evt.getID() != KeyEvent.KEY_RELEASED  &&
                       evt.getID() != KeyEvent.KEY_TYPED))
        super.processEvent(evt);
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
}
