/*
 * Wraps ZKBar as a PicobolWidget, keeping the active-accept and self-act flags in its own fields,
 * and gives no image component, ignores font changes and does nothing on destroy.
 */
package com.veltera.gui.client.zk;

import java.awt.Color;

import org.zkoss.zk.ui.Component;

public class PicobolBar extends ZKBar implements PicobolWidget{
	public final String rcsid = "$Id: PicobolBar.java 15632 2013-03-26 13:06:23Z developer1 $";
	private boolean activated;
	private boolean selfAct;
	
	public PicobolBar(){
	}
	
	/**
	 * The int argument is handed to ZKBar unchanged.
	 */
	public PicobolBar(int or){
		super(or);
	}
	
	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	/**
	 * Only forwards to ZKBar.setForeground.
	 */
	public void setForeground(Color c) {
		super.setForeground(c);
	}

	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc){}
	
	public void destroy() {
	}
}
