package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.client.TabWillChangeEvent;
import com.veltera.gui.client.TabWillChangeListener;

import javax.swing.JComponent;

/**
 * A tab control, drawn by PicobolTab: TAB-TO-ADD adds a page with that title, TAB-TO-DELETE
 * removes page n; its value is the page selected (1 for the first). A page the user chooses goes to
 * the program (record 16, event 17), which ends the ACCEPT with 96.
 */
public class RemoteTab extends RemoteBaseGUIControl {

	private final PicobolTab tab = new PicobolTab(false, false, false, false, false, false, this);
	/** The program changes the pages or the page selected: no event. */
	private boolean program;

	public RemoteTab(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
		tab.addTabWillChangeListener(new TabWillChangeListener() {
			public void stateWillChange(TabWillChangeEvent e) {
				if (!program)
					fire(new RemoteRecordAccept(16, 17, (short) (e.getTabIndex() + 1)));
			}
		});
	}

	protected JComponent create() {
		return tab;
	}

	protected void show() {
		int n = (int) toFloat(valueStr);
		program = true;
		if (n >= 1)
			tab.selectIndex(n - 1);
		program = false;
	}

	protected String read() {
		return String.valueOf(tab.getSelectedIndex() + 1);
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "TAB-TO-ADD": {
			int n = tab.addTab(this, value.trim(), -1, tab.getTabbedPane(), 0, 0) + 1;
			// a value given before its page was added selects the page now
			if (n == (int) toFloat(valueStr))
				show();
			return String.valueOf(n);
		}
		case "TAB-TO-DELETE": {
			program = true;
			int r = tab.myremoveTabAt((int) toFloat(value) - 1);
			program = false;
			return String.valueOf(r);
		}
		case "RESET-TABS":
			program = true;
			tab.removeAllTabs();
			program = false;
			return "1";
		default:
			return null;
		}
	}

	/** A ribbon is a tab control drawn as a tool bar's pages: this one draws tabs. */
	public boolean isRibbon() {
		return false;
	}

	protected String propGet(int id) {
		if ("NUM-TABS".equals(ParamsValues.getParamName(id)))
			return String.valueOf(tab.getTabCount());
		return null;
	}
}
