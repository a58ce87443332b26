package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.JComponent;

/**
 * A tab control, drawn by PicobolTab: TAB-TO-ADD adds a page with that title, TAB-TO-DELETE
 * removes page n; its value is the page selected (1 for the first).
 */
public class RemoteTab extends RemoteBaseGUIControl {

	private final PicobolTab tab = new PicobolTab(false, false, false, false, false, false, this);

	public RemoteTab(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return tab;
	}

	protected void show() {
		int n = (int) toFloat(valueStr);
		if (n >= 1)
			tab.selectIndex(n - 1);
	}

	protected String read() {
		return String.valueOf(tab.getSelectedIndex() + 1);
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "TAB-TO-ADD":
			return String.valueOf(tab.addTab(this, value.trim(), -1, tab.getTabbedPane(), 0, 0) + 1);
		case "TAB-TO-DELETE":
			return String.valueOf(tab.myremoveTabAt((int) toFloat(value) - 1));
		case "RESET-TABS":
			tab.removeAllTabs();
			return "1";
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		if ("NUM-TABS".equals(ParamsValues.getParamName(id)))
			return String.valueOf(tab.getTabCount());
		return null;
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		tab.setActiveAccept(b);
	}
}
