package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;

/**
 * A tab control, drawn by PicobolTab: TAB-TO-ADD adds a tab, RESET-TABS removes them all, the
 * value is the number of the tab shown (from 1). A tab the user chooses goes to the program (record
 * 16, event 17, as on the other clients), which ends the ACCEPT with 96.
 */
public class RemoteTab extends RemoteBaseGUIControl {
	private final java.util.List<String> tabs = new java.util.ArrayList<String>();

	public RemoteTab(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		final PicobolTab t = new PicobolTab();
		t.addEventListener(Events.ON_SELECT, new EventListener<Event>() {
			public void onEvent(Event event) {
				fire(new RemoteRecordAccept(16, 17, (short) (t.getSelectedIndex() + 1)));
			}
		});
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
			if (guiComponent != null) {
				((PicobolTab) guiComponent).addTab(value);
				// a value given before its tab was added chooses the tab now
				if (tabs.size() == (int) toFloat(valueStr))
					show();
			}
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
