package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import javax.swing.JComponent;

/**
 * A combo box, drawn by PicobolChoice: ITEM-TO-ADD adds an item in its sorted place, ignoring case
 * (at the end when UNSORTED, style 1), ITEM-TO-DELETE removes item
 * n, RESET-LIST empties it; its value is the text chosen, or typed: DROP-DOWN, the default, takes
 * typing, DROP-LIST and STATIC-LIST (style 4, 2) do not.
 */
public class RemoteComboBox extends RemoteBaseGUIControl {

	private final PicobolChoice choice = new PicobolChoice(false, false);
	private boolean unsorted;

	public RemoteComboBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
		choice.setEditable(true);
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

	public void setStyle(int style, boolean enabled) {
		if ((style & 6) != 0)
			choice.setEditable(!enabled);
		if ((style & 1) != 0)
			unsorted = enabled;
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "ITEM-TO-ADD": {
			String s = value.trim();
			int i = choice.getItemCount();
			if (!unsorted)
				for (i = 0; i < choice.getItemCount() && s.compareToIgnoreCase(choice.getItemAt(i).toString()) >= 0; i++)
					;
			if (i == choice.getItemCount())
				choice.addItem(s);
			else
				choice.insertItemAt(s, i);
			return String.valueOf(choice.getItemCount());
		}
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
		default:
			return null;
		}
	}
}
