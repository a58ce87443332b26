/*
 * Adapts ZKEntryField to PicobolWidget. The active-accept state is kept by the superclass, the
 * self-act flag is never stored and always reads false, and visibility and the ZK style class are
 * read from or set on the inner textComponent rather than the wrapper.
 */
package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

public class PicobolEntryField extends ZKEntryField implements PicobolWidget	{
	public final String rcsid = "$Id: PicobolEntryField.java 15632 2013-03-26 13:06:23Z developer1 $";

	/**
	 * Each constructor passes its arguments straight to the matching ZKEntryField constructor.
	 */
	public PicobolEntryField(GuiFactoryImpl gf,int formatType,String formatString, char fillchar) {
		super(gf,formatType,formatString,fillchar);
	}
	public PicobolEntryField(GuiFactoryImpl gf,boolean m,String t,int rows, int cols){
		super(gf,m,t,rows,cols);
	}
	public PicobolEntryField(GuiFactoryImpl gf,boolean isSpinner){
		super(gf,isSpinner);
	}
	public PicobolEntryField(GuiFactoryImpl gf,boolean isSpinner, boolean isNumeric){
		super(gf, isSpinner, isNumeric);
	}

	public void setActiveAccept(boolean b) { super.setActiveAccept(b); }

	public boolean getActiveAccept() {	return super.getActiveAccept(); }
	
	/**
	 * The value is dropped, which is why getSelfAct can only return false.
	 */
	public void setSelfAct(boolean b) { }

	public boolean getSelfAct() {	return false; }
	
	/**
	 * Reports the inner text component's visibility, so hiding only the wrapper would not show
	 * here.
	 */
	public boolean isVisible() {
		return textComponent.isVisible();
	}
	
	public Component getImageComponent() {
		return null;
	}
	
	public void setFontCmp(LocalFontCmp lfc) {}
	
	public void destroy() {
	}
	
	/**
	 * The style class goes to the inner text component, where the field's markup is rendered.
	 */
	public void setZclass(String s) {
		textComponent.setZclass(s);
	}
}
