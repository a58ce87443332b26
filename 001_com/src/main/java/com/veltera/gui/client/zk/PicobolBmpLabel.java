/*
 * Wraps ZKBmpLabel as a PicobolWidget, storing the active-accept and self-act flags locally; it
 * has no image component and ignores font and destroy calls.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolBmpLabel extends ZKBmpLabel implements PicobolWidget	{
	public final String rcsid = "$Id: PicobolBmpLabel.java 15632 2013-03-26 13:06:23Z developer1 $";
	private boolean activated;
	private boolean selfAct;
	
	public PicobolBmpLabel() {
	}

	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	/**
	 * Callers of getImageComponent must accept null here.
	 */
	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc){}
	
	public void destroy() {
	}
}
