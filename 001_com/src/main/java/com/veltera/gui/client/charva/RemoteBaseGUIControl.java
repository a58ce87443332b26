package com.veltera.gui.client.charva;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import charva.awt.Component;
import charva.awt.Point;

/**
 * A control of a program's window drawn by the terminal client, in character cells. The
 * program addresses it by its handle (the server id) and sets its properties by id
 * (ParamsValues); line and column are in cells of the window.
 */
public abstract class RemoteBaseGUIControl {

	protected final GuiFactoryImpl gf;
	protected RemoteBaseGUIWindow parentWindow;
	protected Component guiComponent;
	private int serverId;
	protected float line = 1;
	protected float column = 1;
	protected float sizes;
	protected float lines;
	protected int width;
	protected int height;
	protected String title = "";
	protected String valueStr = "";
	protected int exceptionValue;
	protected int terminationValue;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean activeAccept;

	protected RemoteBaseGUIControl(GuiFactoryImpl gf) {
		this.gf = gf;
	}

	/** Makes the component of the control, once. */
	public abstract void initialize();

	/** Places the component made by initialize at its line and column, with its size. */
	protected void intInitialize() {
		width = getGUIControlWidth(sizes > 0 ? sizes : getDefaultWidth());
		height = getGUIControlHeight(lines > 0 ? lines : getDefaultHeight());
		if (guiComponent != null && parentWindow != null)
			guiComponent.setLocation(new Point(Math.round((column - 1) * parentWindow.getCellWidth()),
					Math.round((line - 1) * parentWindow.getCellHeight())));
	}

	public void setComponent(Component c) {
		guiComponent = c;
	}

	public Component getComponent() {
		return guiComponent;
	}

	public int getServerId() {
		return serverId;
	}

	void setServerId(int id) {
		serverId = id;
	}

	void setParentWindow(RemoteBaseGUIWindow w) {
		parentWindow = w;
	}

	public int getGUIControlWidth(float aWidth) {
		return Math.round(aWidth * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float aHeight) {
		return Math.round(aHeight * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return Math.max(title.length(), valueStr.length());
	}

	public float getDefaultHeight() {
		return 1;
	}

	protected float paramgetDefaultWidth(ParamElementSize ies, int idx) {
		return getDefaultWidth();
	}

	/** Terminal colors are the window's: none of the control's own. */
	public java.awt.Color getColorForeground() {
		return null;
	}

	public java.awt.Color getColorBackground() {
		return null;
	}

	/** The control's COLOR value (FOREGROUND-COLOR, BACKGROUND-COLOR go into it), 0 for none. */
	private int controlColor;

	/** The terminal's color pair of the control's colors, -1 for the window's. */
	protected int colorPair() {
		if (controlColor == 0)
			return -1;
		com.veltera.gui.ColorCmp c = new com.veltera.gui.ColorCmp(controlColor);
		return charva.awt.Toolkit.getColorPairIndex(new charva.awt.ColorPair(
				RemoteBaseGUIWindow.COLORS[c.isForegroundSet() ? c.getForeground() & 7 : 7],
				RemoteBaseGUIWindow.COLORS[c.isBackgroundSet() ? c.getBackground() & 7 : 0]));
	}

	/** Whether the control takes the keys in an ACCEPT (an input field or a button). */
	public boolean isInputField() {
		return false;
	}

	/** The text the control shows. */
	protected String text() {
		return valueStr;
	}

	/** The attribute of the control's cells. */
	protected int attribute() {
		return charva.awt.Toolkit.A_NORMAL;
	}

	/** Whether Tab stops at the control in an ACCEPT. */
	protected boolean takesFocus() {
		return isInputField();
	}

	/** Whether the focus may leave the control (Tab). */
	protected boolean canLeave() {
		return true;
	}

	/** Puts the terminal's cursor where the control takes its keys. */
	protected void placeCursor() {
		parentWindow.moveTo(Math.round(line - 1), Math.round(column - 1));
	}

	/** A key typed while the control has the focus in an ACCEPT; true when it took it. */
	protected boolean keyTyped(int key) {
		return false;
	}

	/** Sends an event of the control to the program. */
	protected void fire(RemoteRecordAccept r) {
		if (parentWindow != null)
			parentWindow.fireEvent(serverId, r);
	}

	public void setActiveAccept(boolean b) {
		activeAccept = b;
		if (guiComponent instanceof PicobolWidget)
			((PicobolWidget) guiComponent).setActiveAccept(b);
	}

	public String setProp(Integer id, String value, int max) {
		if (id == null)
			return "0";
		String v = value == null ? "" : value;
		switch (ParamsValues.getParamName(id.intValue())) {
		case "LINE":
			line = toFloat(v);
			break;
		case "COLUMN":
			column = toFloat(v);
			break;
		case "SIZE":
			sizes = toFloat(v);
			break;
		case "LINES":
			lines = toFloat(v);
			break;
		case "TITLE":
			setTitle(v);
			break;
		case "STYLE":
			setStyle((int) toFloat(v), true);
			break;
		case "VALUE":
			valueStr = v;
			break;
		case "EXCEPTION-VALUE":
			exceptionValue = (int) toFloat(v);
			break;
		case "TERMINATION-VALUE":
			terminationValue = (int) toFloat(v);
			break;
		case "ENABLED":
			enabled = toFloat(v) != 0;
			break;
		case "VISIBLE":
			visible = toFloat(v) != 0;
			break;
		case "COLOR":
			controlColor = (int) toFloat(v);
			break;
		case "FOREGROUND-COLOR":
			controlColor = (controlColor & ~0x1f) |
					com.veltera.gui.ColorCmp.ofProperty("FOREGROUND-COLOR", (int) toFloat(v));
			break;
		case "BACKGROUND-COLOR":
			controlColor = (controlColor & ~0x3e0) |
					com.veltera.gui.ColorCmp.ofProperty("BACKGROUND-COLOR", (int) toFloat(v));
			break;
		default:
			return "0";
		}
		if (guiComponent != null) {
			intInitialize();
			guiComponent.repaint();
		}
		return "1";
	}

	public String getProp(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "LINE":
			return String.valueOf(line);
		case "COLUMN":
			return String.valueOf(column);
		case "SIZE":
			return String.valueOf(sizes);
		case "LINES":
			return String.valueOf(lines);
		case "TITLE":
			return title;
		case "VALUE":
			return getValue();
		case "EXCEPTION-VALUE":
			return String.valueOf(exceptionValue);
		case "ENABLED":
			return enabled ? "1" : "0";
		case "VISIBLE":
			return visible ? "1" : "0";
		default:
			return "";
		}
	}

	public String setValue(String v) {
		setProp(ParamsValues.getParamValue("VALUE"), v, -1);
		return v;
	}

	public String getValue() {
		return valueStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	/** The style bits of the control (STYLE) are set, or reset when set is false. */
	public void setStyle(int style, boolean set) {
	}

	public float getSizes() {
		return sizes;
	}

	public float getLines() {
		return lines;
	}

	public float getLinePos() {
		return line;
	}

	public float getColumnPos() {
		return column;
	}

	public void destroy() {
		guiComponent = null;
	}

	static float toFloat(String s) {
		try {
			return Float.parseFloat(ScreenUtility.rightTrim(s).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
