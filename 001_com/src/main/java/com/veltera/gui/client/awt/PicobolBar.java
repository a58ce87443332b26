/*
 * A Bar that implements PicobolWidget by keeping the active-accept and self-act flags in two
 * fields.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;
import com.veltera.gui.client.swing.Bar;

import java.awt.AWTEvent;
import java.awt.Color;

public class PicobolBar
		extends 
			Bar
		implements 
			PicobolWidget
{
	private boolean activated,
					selfAct;
  public PicobolBar() {
	super();
  }
  
  public PicobolBar(int or) {
	super(or);
  }
  
  public void asyncProcessEvent(AWTEvent evt) {}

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
	public void setForeground(Color c) {
		// The repaint makes a new foreground colour show at once.
		super.setForeground(c);
		repaint();
	}
}
