package com.veltera.gui.client.awt;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A web browser, drawn by PicobolWebBrowser: its value is the address it shows.
 */
public class RemoteWebBrowser extends RemoteBaseGUIControl {

	private String valueStr = "";

	public RemoteWebBrowser(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = new PicobolWebBrowser();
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
		return 40;
	}

	public float getDefaultHeight() {
		return 10;
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String t) {
	}

	public String getValue() {
		return valueStr;
	}

	/** The address shown; one that is no URL is refused (null). */
	public String setValue(String v) {
		valueStr = v == null ? "" : v.trim();
		if (guiComponent == null || valueStr.length() == 0)
			return v;
		try {
			((PicobolWebBrowser) guiComponent).setURL(new URL(valueStr));
		} catch (MalformedURLException e) {
			return null;
		}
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
		return "webbrowser";
	}
}
