package com.veltera.gui.client.charva;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import charva.awt.Toolkit;

/**
 * An entry field on the terminal: underlined cells with its value; in an ACCEPT it takes the
 * keys typed (Backspace takes back the last one), and Enter ends the ACCEPT (termination, key
 * status 13). MAX-TEXT limits what it takes, else its size.
 */
public class RemoteEntryField extends RemoteBaseGUIControl {

	private int maxText;

	public RemoteEntryField(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new TextCell(this));
		intInitialize();
		valueStr = trimRight(valueStr);
	}

	public boolean isInputField() {
		return true;
	}

	protected String text() {
		return valueStr;
	}

	protected int attribute() {
		return Toolkit.A_UNDERLINE;
	}

	protected void placeCursor() {
		parentWindow.moveTo(Math.round(line - 1), Math.round(column - 1) + Math.min(valueStr.length(), Math.max(width - 1, 0)));
	}

	public String setProp(Integer id, String value, int max) {
		if (id != null && id.intValue() == ParamsValues.getParamValue("MAX-TEXT").intValue()) {
			maxText = (int) toFloat(value);
			return "1";
		}
		String r = super.setProp(id, value, max);
		if (id != null && "VALUE".equals(ParamsValues.getParamName(id.intValue())))
			valueStr = trimRight(valueStr);
		return r;
	}

	protected boolean keyTyped(int key) {
		if (key == Toolkit.KEY_ENTER || key == '\n') {
			fire(new RemoteRecordAccept(3, 13, 0, true, false, false));
		} else if (key == Toolkit.KEY_BACKSPACE || key == '\b') {
			if (valueStr.length() > 0)
				valueStr = valueStr.substring(0, valueStr.length() - 1);
		} else if (key >= ' ' && key != 127 && (key < 0401 || key > 0777)) {
			int max = maxText > 0 ? maxText : width;
			if (max <= 0 || valueStr.length() < max)
				valueStr += (char) key;
		} else {
			return false;
		}
		return true;
	}

	private static String trimRight(String s) {
		int n = s.length();
		while (n > 0 && s.charAt(n - 1) == ' ')
			n--;
		return s.substring(0, n);
	}
}
