package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.JComponent;

/**
 * A list box, drawn by PicobolListBox: ITEM-TO-ADD adds an item in its sorted place (at the end when
 * UNSORTED, style 1), ITEM-TO-DELETE removes item n, RESET-LIST empties
 * it, SELECTION-INDEX selects item n (1 for the first); QUERY-INDEX n and then ITEM-VALUE read
 * item n back. Its value is the selected item.
 */
public class RemoteListBox extends RemoteBaseGUIControl {

	private final PicobolListBox list;
	private int queryIndex;
	private final boolean[] searchPanelSettings = new boolean[6];

	public RemoteListBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
		list = new PicobolListBox(gf, false, false, false, true, null);
	}

	public void setStyle(int style, boolean enabled) {
		if ((style & 1) != 0)
			list.sorted = !enabled;
	}

	protected JComponent create() {
		return list;
	}

	protected void show() {
		if (valueStr.length() > 0)
			list.getList().setSelectedValue(valueStr, true);
	}

	protected String read() {
		String s = list.getSelectedItem();
		return s != null ? s : "";
	}

	/** Which parts of the search panel (SearchPanelSettings' components) the list box shows. */
	public void setSearchPanelSetting(short component, boolean enabled) {
		if (component >= 0 && component < searchPanelSettings.length)
			searchPanelSettings[component] = enabled;
	}

	public boolean[] getSearchPanelSettings() {
		return searchPanelSettings.clone();
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD":
			list.addItem(value);
			return String.valueOf(list.getItemCount());
		case "ITEM-TO-DELETE": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list.getItemCount())
				return "0";
			list.removeItem(n - 1);
			return "1";
		}
		case "RESET-LIST":
			list.removeAllItems();
			return "1";
		case "QUERY-INDEX":
			queryIndex = (int) toFloat(value);
			return "1";
		case "SELECTION-INDEX": {
			int n = (int) toFloat(value);
			if (n < 1 || n > list.getItemCount())
				return "0";
			list.select(n - 1);
			return "1";
		}
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-VALUE":
			return queryIndex >= 1 && queryIndex <= list.getItemCount() ? list.getItem(queryIndex - 1) : "";
		case "SELECTION-INDEX":
			return String.valueOf(list.getSelectedIndex() + 1);
		case "NUM-ROWS":
			return String.valueOf(list.getItemCount());
		default:
			return null;
		}
	}
}
