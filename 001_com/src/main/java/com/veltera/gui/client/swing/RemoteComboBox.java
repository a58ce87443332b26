package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.JComponent;

/**
 * A combo box, drawn by PicobolChoice: ITEM-TO-ADD appends an item, ITEM-TO-DELETE removes item
 * n, RESET-LIST empties it; its value is the text chosen (or typed, when it is editable: style
 * 1 DROP-DOWN).
 */
public class RemoteComboBox extends RemoteBaseGUIControl {

	private final PicobolChoice choice = new PicobolChoice(false, false);

	public RemoteComboBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return choice;
	}

	protected void show() {
		if (valueStr.length() > 0)
			choice.setSelectedItem(valueStr.trim());
	}

	protected String read() {
		String s = choice.getText();
		return s != null ? s : "";
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD":
			choice.addItem(value.trim());
			return String.valueOf(choice.getItemCount());
		case "ITEM-TO-DELETE": {
			int n = (int) toFloat(value);
			if (n < 1 || n > choice.getItemCount())
				return "0";
			choice.removeItemAt(n - 1);
			return "1";
		}
		case "RESET-LIST":
			choice.removeAllItems();
			return "1";
		case "STYLE":
			choice.setEditable(((int) toFloat(value) & 1) != 0);
			return "1";
		default:
			return null;
		}
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		choice.setActiveAccept(b);
	}
}
