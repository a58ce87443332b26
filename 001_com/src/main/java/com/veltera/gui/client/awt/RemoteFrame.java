package com.veltera.gui.client.awt;

import com.veltera.gui.ParamsValues;


/**
 * A frame control (a box around other controls, its title in the top line, drawn by the
 * PicobolFrame the Swing client draws it with); the window puts a filled frame under the
 * controls it holds. DISPLAY BOX (STYLE 0x400, a box with its title) and DISPLAY LINE (0x100
 * vertical, 0x200 horizontal) are drawn on the window's character terminal when it is shown.
 */
public class RemoteFrame extends RemoteBaseGUIControl {

	/** The frame is filled with its background color. */
	private boolean fillColor;
	private int style;
	private String title;

	public RemoteFrame(GuiFactoryImpl gf) {
		super(gf);
	}

	public boolean hasFillColor() {
		return fillColor;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = new com.veltera.gui.client.swing.PicobolFrame() {
			public void setVisible(boolean b) {
				super.setVisible(b);
				if (b && (style & 0x700) != 0) {
					int cw = parentWindow.getCellWidth(), ch = parentWindow.getCellHeight();
					((RemoteDisplayWindow) parentWindow).mainWindow.box(getColumn(), getLine(),
							width / cw, height / ch, getColorForeground(), 0, getColorBackground(),
							new String[] { title, null }, new int[] { 2, -1 }, (style & 0x100) != 0);
				}
			}
		};
		setTitle(title);
		intInitialize();
	}

	public String setProp(Integer key, String value, int length) {
		if (key != null && "STYLE".equals(ParamsValues.getParamName(key.intValue()))) {
			setStyle((int) toFloat(value == null ? "" : value), true);
			return "1";
		}
		return super.setProp(key, value, length);
	}

	public void setStyle(int s, boolean set) {
		style = set ? style | s : style & ~s;
	}

	public void displayProp() {
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	/** 12 columns by 5 lines, one column for a vertical line, one line for a horizontal one. */
	public float getDefaultWidth() {
		return (style & 0x100) != 0 ? 1 : 12;
	}

	public float getDefaultHeight() {
		return (style & 0x200) != 0 ? 1 : 5;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
		if (guiComponent != null) {
			com.veltera.gui.client.swing.PicobolFrame f = (com.veltera.gui.client.swing.PicobolFrame) guiComponent;
			if ((style & 0x700) != 0)
				f.setBorder(false);
			else
				f.setTitle(t != null ? t : "");
		}
	}

	public String getValue() {
		return title;
	}

	public String setValue(String v) {
		setTitle(v);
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
		return "frame";
	}
}
