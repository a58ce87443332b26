package com.veltera.gui.client.awt;

/**
 * A label control: it shows its title (or its value when it has no title), drawn by
 * PicobolMultiLineLabelAWT, a line of the label for each line of the text.
 */
public class RemoteLabel extends RemoteBaseGUIControl {

	private String title = "";
	private String value = "";

	public RemoteLabel(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = new PicobolMultiLineLabelAWT(gf);
		intInitialize();
	}

	public void displayProp() {
		if (guiComponent != null)
			((PicobolMultiLineLabelAWT) guiComponent).setText(title.length() > 0 ? title : value);
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	/** As wide as its text. */
	public float getDefaultWidth() {
		return Math.max(title.length(), value.length()) + 1;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t == null ? "" : t;
		displayProp();
	}

	public String getValue() {
		return value;
	}

	public String setValue(String v) {
		value = v == null ? "" : v;
		displayProp();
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
		return "label";
	}
}
