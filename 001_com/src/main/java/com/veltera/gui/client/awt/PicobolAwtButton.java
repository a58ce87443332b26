/*
 * An AwtButton that also implements PicobolWidget, passing the active-accept and self-act flags to
 * the object getComponent() returns.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.client.PicobolWidget;

import java.awt.AWTEvent;
import java.awt.Image;

public class PicobolAwtButton 
		extends 
			AwtButton
		implements 
			PicobolWidget
{

  public PicobolAwtButton(int type, boolean hasBitmap) {
	super(type, hasBitmap);
  }
  
  public PicobolAwtButton(int type, Image img) {
	super(type, img);
  }
  
  /**
   * Events handed to this method are not processed.
   */
  public void asyncProcessEvent(AWTEvent evt) {
  }

	public boolean getActiveAccept() {
		return getComponent().getActiveAccept();
	}

	public boolean getSelfAct() {
		return getComponent().getSelfAct();
	}

	public void setActiveAccept(boolean b) {
		getComponent().setActiveAccept(b);
	}

	public void setSelfAct(boolean b) {
		getComponent().setSelfAct(b);
	}
}
