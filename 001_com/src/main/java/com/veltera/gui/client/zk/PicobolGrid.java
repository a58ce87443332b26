/*
 * Adapts ZKGridViewS to PicobolWidget, leaving the active-accept state to the superclass while the
 * self-act flag is never stored and reads false.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolGrid extends ZKGridViewS implements PicobolWidget
{
	public final String rcsid = "$Id: PicobolGrid.java 15632 2013-03-26 13:06:23Z developer1 $";
	
	/**
	 * PicobolGrid constructor. 
	 */
	public PicobolGrid(RemoteGrid p, boolean paged) 
	{
		// The RemoteGrid and the paged flag go to ZKGridViewS unchanged.
		super(p,paged);
	}

	public boolean getActiveAccept() {	
		return super.getActiveAccept();
	}
	
	public boolean getSelfAct() {	
		return false; 
	}
	
	public void setActiveAccept(boolean b) { 
		super.setActiveAccept(b);
	}

	/**
	 * Ignored, so getSelfAct keeps returning false.
	 */
	public void setSelfAct(boolean b) { }

	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc){}
}
