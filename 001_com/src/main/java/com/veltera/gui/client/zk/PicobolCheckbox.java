/*
 * Wraps ZKCheckBox as a PicobolWidget with zero margins, keeping the active-accept and self-act
 * flags in its own fields.
 */
package com.veltera.gui.client.zk;

import java.awt.Insets;

public class PicobolCheckbox extends ZKCheckBox implements PicobolWidget {
	public final String rcsid = "$Id: PicobolCheckbox.java 18063 2014-05-09 12:25:36Z developer1 $";
	private boolean activated;
	private boolean selfAct;

	/**
	 * A fresh Insets of all zeros is returned each time.
	 */
	public Insets getMargin() {
		return new Insets(0, 0, 0, 0);
	}
	
	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	public void setFontCmp(LocalFontCmp lfc){}
}
