/*
 * Wraps ZKComboBox as a PicobolWidget, storing the active-accept and self-act flags locally, with
 * no image component and no font or destroy handling.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolChoice extends ZKComboBox implements PicobolWidget {
	public final String rcsid = "$Id: PicobolChoice.java 15632 2013-03-26 13:06:23Z developer1 $";
	
	private boolean activated;
	private boolean selfAct;
	
	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	/**
	 * No separate image component exists, so this is always null.
	 */
	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc) {}

	public void destroy() {}
	
}
