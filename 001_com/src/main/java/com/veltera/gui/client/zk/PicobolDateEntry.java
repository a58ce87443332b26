/*
 * Wraps ZKDateEntry as a PicobolWidget, storing the active-accept and self-act flags locally, with
 * no image component and no font or destroy handling.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolDateEntry extends ZKDateEntry implements PicobolWidget {
	public final String rcsid = "$Id";
	private boolean activated;
	private boolean selfAct;

	/**
	 * The dx flag is passed to ZKDateEntry unchanged.
	 */
	public PicobolDateEntry(boolean dx) { super(dx); }

	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc) {}
	
	public void destroy() {}
}
