/*
 * Wraps ZKLabel as a PicobolWidget, keeping the active-accept and self-act flags in its own
 * fields, with no image component and no font handling.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolLabel extends ZKLabel implements PicobolWidget
{
	public final String rcsid = "$Id: PicobolLabel.java 18063 2014-05-09 12:25:36Z developer1 $";
	private boolean activated;
	private boolean selfAct;

	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	/**
	 * Only forwards to ZKLabel.setBounds with the same values.
	 */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
	}

	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc){}
}
