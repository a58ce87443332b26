/*
 * Wraps ZKButton as a PicobolWidget with zero margins, storing the active-accept and self-act
 * flags in its own fields and ignoring font changes.
 */
package com.veltera.gui.client.zk;

import java.awt.Insets;

import org.zkoss.zk.ui.Component;

public class PicobolButton extends ZKButton implements PicobolWidget	{
	public final String rcsid = "$Id: PicobolButton.java 21107 2016-01-08 10:11:54Z developer2 $";

	private int keyStatus = 0;
	private boolean activated;
	private boolean selfAct;

	public PicobolButton(GuiFactoryImpl gf) {
		super(gf);
		// activated still holds its default false here, so this call stores false.
		this.setActiveAccept(activated);
	}

	/**
	 * A new zero Insets is built on every call, so the button always reports no margin.
	 */
	public Insets getMargin(){
		return new Insets(0,0,0,0);
	}
	
	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }
	
	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }
	
	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc){}
}
