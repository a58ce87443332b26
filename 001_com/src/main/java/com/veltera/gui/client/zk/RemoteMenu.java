package com.veltera.gui.client.zk;

import java.util.ArrayList;
import java.util.List;

import org.zkoss.zul.Menubar;
import org.zkoss.zul.Menupopup;

/**
 * A menu of the program on the ZK client (a menu bar, type 0, or a pop-up menu, type 2), drawn
 * in the window it is given to.
 */
public class RemoteMenu {
	protected final GuiFactoryImpl gf;
	private final int type;
	/** The items, in their order. */
	public final List<Object> children = new ArrayList<Object>();
	private int parentWindowId = -1;
	private Menubar menuBar;
	private final Menupopup popup = new Menupopup();

	public RemoteMenu(GuiFactoryImpl gf, int type) {
		this.gf = gf;
		this.type = type;
	}

	/** The window the menu is drawn in, by its client id; -1 for none. */
	public void setParentWindow(int id) {
		parentWindowId = id;
	}

	public RemoteDisplayWindow getParentWindow() {
		Object o = parentWindowId != -1 ? gf.getClient().getId(parentWindowId) : null;
		return o instanceof RemoteDisplayWindow ? (RemoteDisplayWindow) o : null;
	}

	/** Makes the menu bar of the items. */
	public void translateToMenuBar() {
		if (menuBar == null)
			menuBar = new Menubar();
	}

	public Menubar getMenuBar() {
		return menuBar;
	}

	/** The pop-up component of a pop-up menu. */
	public Menupopup getMPComponent() {
		return popup;
	}
}
