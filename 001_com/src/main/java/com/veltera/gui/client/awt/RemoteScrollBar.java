package com.veltera.gui.client.awt;

import com.veltera.gui.ParamsValues;

import java.awt.Scrollbar;

/**
 * A scroll bar, drawn by PicobolScrollBar: MIN-VAL and MAX-VAL bound it, its value is where the
 * user left it. It stands upright when it is given more lines than columns.
 */
public class RemoteScrollBar extends RemoteBaseGUIControl {

	private int min = 1;
	private int max = 100;
	private String valueStr = "";

	public RemoteScrollBar(GuiFactoryImpl gf) {
		super(gf);
	}

	private PicobolScrollBar bar() {
		return (PicobolScrollBar) guiComponent;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		PicobolScrollBar b = new PicobolScrollBar();
		b.setOrientation(lines > sizes ? Scrollbar.VERTICAL : Scrollbar.HORIZONTAL);
		// the thumb takes one unit, so the bar reaches max
		b.setValues(min, 1, min, max + 1);
		b.addKeyListener(this);
		guiComponent = b;
		intInitialize();
		setValue(valueStr);
	}

	public void displayProp() {
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return 2;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String t) {
	}

	public String getValue() {
		return guiComponent != null ? String.valueOf(bar().getValue()) : valueStr;
	}

	public String setValue(String v) {
		valueStr = v == null ? "" : v;
		if (guiComponent != null && valueStr.trim().length() > 0)
			bar().setValue((int) toFloat(valueStr));
		return v;
	}

	public String setProp(Integer key, String value, int length) {
		switch (ParamsValues.getParamName(key.intValue())) {
		case "MIN-VAL":
			min = (int) toFloat(value);
			break;
		case "MAX-VAL":
			max = (int) toFloat(value);
			break;
		default:
			return super.setProp(key, value, length);
		}
		if (guiComponent != null)
			bar().setValues(bar().getValue(), 1, min, max + 1);
		return "1";
	}

	public boolean isSelfAct() {
		return false;
	}

	public void setBorder(boolean b) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void setRowsCols(float r, float c) {
	}

	public boolean isInputField() {
		return true;
	}

	public String getType() {
		return "scrollbar";
	}
}
