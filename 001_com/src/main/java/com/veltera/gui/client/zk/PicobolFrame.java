/*
 * Wraps ZKFrame as a PicobolWidget, keeping the active-accept and self-act flags in its own fields
 * and ignoring font and destroy calls.
 */
package com.veltera.gui.client.zk;

public class PicobolFrame extends ZKFrame implements PicobolWidget
{
	public final String rcsid = "$Id: PicobolFrame.java 15632 2013-03-26 13:06:23Z developer1 $";
	private boolean activated;
	private boolean selfAct;

	/**
	 * Only stored here; nothing in this class reads it besides the getter.
	 */
	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	public void setFontCmp(LocalFontCmp lfc) {}
	public void destroy() {}
}
