package com.veltera.gui.client.zk;

import org.zkoss.zk.ui.Component;

/**
 * List box that keeps its own accept flags; it draws no image behind it.
 */
public class PicobolListBox extends ZKListBox implements PicobolWidget
{
	private boolean activated;
	private boolean selfAct;

	public PicobolListBox(GuiFactoryImpl gf, RemoteListBox par, boolean paged, boolean noSearch) {
		super(gf, par, paged, noSearch, false);
	}

	public void setActiveAccept(boolean b) { activated = b; }

	public boolean getActiveAccept() {	return activated; }

	public void setSelfAct(boolean b) { selfAct = b; }

	public boolean getSelfAct() {	return selfAct; }

	public Component getImageComponent() { return null; }
}
