package com.veltera.gui.client.awt;

import javax.swing.SwingConstants;

/**
 * A bar, drawn by PicobolBar: a line across the control in its color, two pixels thick unless
 * LINES gives it more; upright when it is given more lines than columns.
 */
public class RemoteBar extends RemoteBaseGUIControl {

	public RemoteBar(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = new PicobolBar(lines > sizes ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
		intInitialize();
	}

	public void displayProp() {
	}

	public int getGUIControlWidth(float w) {
		return Math.max(2, Math.round(w * parentWindow.getCellWidth()));
	}

	public int getGUIControlHeight(float h) {
		return Math.max(2, Math.round(h * parentWindow.getCellHeight()));
	}

	public float getDefaultWidth() {
		return 0;
	}

	public float getDefaultHeight() {
		return 0;
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String t) {
	}

	public String getValue() {
		return "";
	}

	public String setValue(String v) {
		return v;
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
		return false;
	}

	public String getType() {
		return "bar";
	}
}
