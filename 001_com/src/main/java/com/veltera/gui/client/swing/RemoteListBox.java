package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * A list box: ITEM-TO-ADD appends an item, ITEM-TO-DELETE removes item n, RESET-LIST empties
 * it, SELECTION-INDEX selects item n (1 for the first); QUERY-INDEX n and then ITEM-VALUE read
 * item n back. Its value is the selected item.
 */
public class RemoteListBox extends RemoteBaseGUIControl {

	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private JList<String> list;
	private int queryIndex;

	public RemoteListBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		list = new JList<String>(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(list);
	}

	protected void show() {
		if (valueStr.length() > 0)
			list.setSelectedValue(valueStr, true);
	}

	protected String read() {
		String s = list.getSelectedValue();
		return s != null ? s : "";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD":
			model.addElement(value);
			return String.valueOf(model.size());
		case "ITEM-TO-DELETE": {
			int n = (int) toFloat(value);
			if (n < 1 || n > model.size())
				return "0";
			model.remove(n - 1);
			return "1";
		}
		case "RESET-LIST":
			model.clear();
			return "1";
		case "QUERY-INDEX":
			queryIndex = (int) toFloat(value);
			return "1";
		case "SELECTION-INDEX": {
			int n = (int) toFloat(value);
			if (list == null || n < 1 || n > model.size())
				return "0";
			list.setSelectedIndex(n - 1);
			return "1";
		}
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-VALUE":
			return queryIndex >= 1 && queryIndex <= model.size() ? model.get(queryIndex - 1) : "";
		case "SELECTION-INDEX":
			return String.valueOf(list != null ? list.getSelectedIndex() + 1 : 0);
		case "NUM-ROWS":
			return String.valueOf(model.size());
		default:
			return null;
		}
	}
}
