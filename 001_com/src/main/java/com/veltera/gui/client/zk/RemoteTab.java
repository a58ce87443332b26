package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

/**
 * A tab control, drawn by PicobolTab: TAB-TO-ADD adds a tab, RESET-TABS removes them all, the
 * value is the number of the tab shown (from 1).
 */
public class RemoteTab extends RemoteBaseGUIControl {
	private final java.util.List<String> tabs = new java.util.ArrayList<String>();

	public RemoteTab(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolTab t = new PicobolTab();
		setComponent(t);
		for (String s : tabs)
			t.addTab(s);
		intInitialize();
	}

	/** A tab control drawn as a ribbon keeps its tool panel out of the window; this one is not. */
	public boolean isRibbon() {
		return false;
	}

	public Object getToolPanel() {
		return null;
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "TAB-TO-ADD":
			tabs.add(value);
			if (guiComponent != null)
				((PicobolTab) guiComponent).addTab(value);
			return "1";
		case "RESET-TABS":
			tabs.clear();
			if (guiComponent != null)
				((PicobolTab) guiComponent).removeTabs();
			return "1";
		default:
			return null;
		}
	}

	protected void show() {
		int n = (int) toFloat(valueStr);
		PicobolTab t = (PicobolTab) guiComponent;
		if (n > 0 && n <= t.getTabs().getChildren().size())
			t.setSelectedIndex(n - 1);
	}

	protected String read() {
		return String.valueOf(((PicobolTab) guiComponent).getSelectedIndex() + 1);
	}

	public String getType() {
		return "tab";
	}
}
