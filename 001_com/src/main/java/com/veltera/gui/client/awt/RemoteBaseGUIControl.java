package com.veltera.gui.client.awt;

import com.veltera.gui.CobolFocusEvent;
import com.veltera.gui.CobolFocusable;
import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;
import com.veltera.gui.VirtualKeyboard;
import com.veltera.gui.client.LocalFontCmp;
import com.veltera.gui.client.LocalImage;
import com.veltera.gui.client.PicobolWidget;
import com.veltera.gui.client.VelteraLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A control of a program's window drawn by the AWT client. The program addresses it by its
 * handle (the server id) and sets its properties by id (ParamsValues); line and column are in
 * cells of the window, the component is placed in pixels. The component's keys come here
 * (keyPressed): Enter ends the ACCEPT as a termination, Tab moves on, as the virtual keyboard
 * maps them.
 */
public abstract class RemoteBaseGUIControl implements KeyListener, CobolFocusable {

	protected GuiFactoryImpl gf;
	protected RemoteBaseGUIWindow parentWindow;
	/** The tool bar the control lies on, null when it lies on the window. */
	protected Object parentToolbar;
	protected Component guiComponent;
	protected LocalFontCmp font;
	/** The client id of the control's own font (0: the window's). */
	protected int fontId;
	private int serverId;
	protected float line = 1;
	protected float column = 1;
	protected float sizes;
	protected float lines;
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected int exceptionValue;
	protected int terminationValue;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean activeAccept;
	/** The field moves on by itself when it is full (AUTO, PROMPT). */
	protected boolean prompt;
	/** A control of a DISPLAY that goes with the next ERASE. */
	protected boolean temporary;
	/** The control may overlap others. */
	protected boolean overlap;
	protected Color colorForeground;
	protected Color colorBackground;
	private boolean noecho;
	/** The STYLE bits the control was given last. */
	private int styleBits;
	/** The control draws a bitmap of the strip (BITMAP style). */
	protected boolean bitmapStyle;
	/** The size and the lines were given in pixels. */
	protected boolean sizesInPixel;
	protected boolean linesInPixel;

	protected RemoteBaseGUIControl(GuiFactoryImpl gf) {
		this.gf = gf;
	}

	// What each control type does

	/** Makes the component of the control, once. */
	public abstract void initialize();

	public abstract void displayProp();

	public abstract int getGUIControlWidth(float width);

	public abstract int getGUIControlHeight(float height);

	public abstract float getDefaultWidth();

	public abstract float getDefaultHeight();

	public abstract String getTitle();

	public abstract void setTitle(String t);

	public abstract String getValue();

	public abstract String setValue(String v);

	public abstract boolean isSelfAct();

	public abstract void setBorder(boolean b);

	public abstract void setImage(int viewWidth, int viewHeight, int imageId, int strip);

	public abstract void setElementAt(int[] idxs);

	public abstract void setRowsCols(float r, float c);

	public abstract boolean isInputField();

	/** The control type's name, as the layouts know it (label, entryfield, pushbutton ...). */
	public abstract String getType();

	// The component

	/** Places the component made by initialize, with its font, size and listeners. */
	protected void intInitialize() {
		if (guiComponent == null || parentWindow == null)
			return;
		if (font != null)
			guiComponent.setFont(font.getFont());
		if (colorForeground != null)
			guiComponent.setForeground(colorForeground);
		if (colorBackground != null)
			guiComponent.setBackground(colorBackground);
		width = getGUIControlWidth(sizes > 0 ? sizes : getDefaultWidth());
		height = getGUIControlHeight(remInsets(lines > 0 ? lines : getDefaultHeight()));
		setLocation(Math.round((column - 1) * parentWindow.getCellWidth()),
				Math.round((line - 1) * parentWindow.getCellHeight()), false);
		guiComponent.setBounds(x, y, width, height);
		guiComponent.setEnabled(enabled);
		guiComponent.setVisible(visible);
		displayProp();
	}

	public void setComponent(Component c) {
		guiComponent = c;
	}

	public Component getComponent() {
		return guiComponent;
	}

	public RemoteBaseGUIWindow getParentBGW() {
		return parentWindow;
	}

	public GuiFactoryImpl getGuiFactory() {
		return gf;
	}

	public int getServerId() {
		return serverId;
	}

	void setServerId(int id) {
		serverId = id;
	}

	void setParentWindow(RemoteBaseGUIWindow w) {
		parentWindow = w;
		if (font == null && w instanceof RemoteDisplayWindow) {
			Object f = gf.getClient().getId(((RemoteDisplayWindow) w).getFont());
			if (f instanceof LocalFontCmp)
				font = (LocalFontCmp) f;
		}
		if (font == null)
			font = new AwtFontCmp(gf, "Dialog", java.awt.Font.PLAIN, 12, false);
	}

	public void setParentToolbar(Object tb) {
		parentToolbar = tb;
	}

	/** The lines the control's frame takes off its height (none here). */
	public float remInsets(float r) {
		return r;
	}

	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		return ps.sizes > 0 ? ps.sizes : getDefaultWidth();
	}

	protected float paramgetDefaultHeight(ParamElementSize ps, int origHeight) {
		return ps.lines > 0 ? ps.lines : getDefaultHeight();
	}

	public void setLocation(int x, int y, boolean setOnComp) {
		this.x = x;
		this.y = y;
		if (setOnComp && guiComponent != null)
			guiComponent.setLocation(x, y);
	}

	public void setSize(int w, int h, boolean setOnComp) {
		width = w;
		height = h;
		if (setOnComp && guiComponent != null)
			guiComponent.setSize(w, h);
	}

	/** A style (a bit of the control's style word) is set or taken off. */
	public void setStyle(int s, boolean set) {
	}

	public void setVisible(boolean b) {
		visible = b;
		if (guiComponent != null)
			guiComponent.setVisible(b);
	}

	/** Sizes as the layouts take them (0: none). */
	public int getMaxWidth() {
		return 0;
	}

	public int getMinWidth() {
		return 0;
	}

	public int getMaxHeight() {
		return 0;
	}

	public int getMinHeight() {
		return 0;
	}

	/** The layout action of the control in the layout (LAYOUT-DATA; 0: it stays). */
	protected int getLayoutData(VelteraLayout lm) {
		return 0;
	}

	public void setElementAt(int idx) {
		setElementAt(new int[] { idx });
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

	/** The line and column of the control on the window's terminal, from 0. */
	public int getLine() {
		return (int) line - 1;
	}

	public int getColumn() {
		return (int) column - 1;
	}

	/** The length of the field on the terminal (its size in cells). */
	public int getLength() {
		return (int) sizes;
	}

	public Color getColorForeground() {
		return colorForeground;
	}

	public Color getColorBackground() {
		return colorBackground;
	}

	public boolean getNoecho() {
		return noecho;
	}

	public void setNoecho(boolean b) {
		noecho = b;
	}

	/** The field is cleared on the terminal. */
	protected void clear() {
		setValue("");
	}

	/** An image of the client's registry (W$BITMAP), null when there is none by that id. */
	protected Image getLocalImage(int id) {
		Object o = gf.getClient().getId(id);
		return o instanceof LocalImage ? ((LocalImage) o).getImage() : null;
	}

	// Properties

	public String setProp(Integer key, String value, int length) {
		if (key == null)
			return "0";
		String v = value == null ? "" : value;
		boolean placed = false;
		switch (ParamsValues.getParamName(key.intValue())) {
		case "LINE":
			line = toFloat(v);
			placed = true;
			break;
		case "COLUMN":
			column = toFloat(v);
			placed = true;
			break;
		case "SIZE":
			sizes = toFloat(v);
			setRowsCols(lines, sizes);
			placed = true;
			break;
		case "LINES":
			lines = toFloat(v);
			setRowsCols(lines, sizes);
			placed = true;
			break;
		case "TITLE":
			setTitle(v);
			break;
		case "VALUE":
			setValue(v);
			break;
		case "EXCEPTION-VALUE":
			exceptionValue = (int) toFloat(v);
			break;
		case "TERMINATION-VALUE":
			terminationValue = (int) toFloat(v);
			break;
		case "ENABLED":
			enabled = toFloat(v) != 0;
			if (guiComponent != null)
				guiComponent.setEnabled(enabled);
			break;
		case "VISIBLE":
			setVisible(toFloat(v) != 0);
			break;
		case "STYLE": {
			// the bits that changed (DISPLAY, MODIFY) are set or taken off by the kind
			int bits = (int) toFloat(v);
			setStyle(bits & ~styleBits, true);
			setStyle(styleBits & ~bits, false);
			styleBits = bits;
			break;
		}
		case "COLOR":
		case "FOREGROUND-COLOR":
		case "BACKGROUND-COLOR":
		case "FOREGROUND-COLOR-RGB":
		case "BACKGROUND-COLOR-RGB": {
			String n = ParamsValues.getParamName(key.intValue());
			if (n.equals("FOREGROUND-COLOR-RGB"))
				colorForeground = new Color((int) toFloat(v) & 0xffffff);
			else if (n.equals("BACKGROUND-COLOR-RGB"))
				colorBackground = new Color((int) toFloat(v) & 0xffffff);
			else {
				com.veltera.gui.ColorCmp c = new com.veltera.gui.ColorCmp(com.veltera.gui.ColorCmp
						.ofProperty(n, (int) toFloat(v)));
				if (c.isForegroundSet())
					colorForeground = gf.getRemotePalette().getDefaultColor(c.getForeground());
				if (c.isBackgroundSet())
					colorBackground = gf.getRemotePalette().getDefaultColor(c.getBackground());
			}
			if (guiComponent != null) {
				if (colorForeground != null)
					guiComponent.setForeground(colorForeground);
				if (colorBackground != null)
					guiComponent.setBackground(colorBackground);
			}
			break;
		}
		case "BITMAP-HANDLE":
			setImage(width, height, (int) toFloat(v), 0);
			if (guiComponent != null)
				displayProp();
			break;
		default:
			return "0";
		}
		if (placed && guiComponent != null && parentWindow != null)
			intInitialize();
		return "1";
	}

	public String getProp(int key) {
		switch (ParamsValues.getParamName(key)) {
		case "LINE":
			return String.valueOf(line);
		case "COLUMN":
			return String.valueOf(column);
		case "SIZE":
			return String.valueOf(sizes);
		case "LINES":
			return String.valueOf(lines);
		case "TITLE":
			return getTitle();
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

	// Input

	/** The ACCEPT of the window starts or ends: the control takes input or not. */
	public void setActiveAccept(boolean b) {
		activeAccept = b;
		if (guiComponent instanceof PicobolWidget)
			((PicobolWidget) guiComponent).setActiveAccept(b);
	}

	public void setActiveAccept(boolean b, ArrayList currChildsActiveAccept) {
		setActiveAccept(b);
		if (b && currChildsActiveAccept != null)
			currChildsActiveAccept.add(this);
	}

	/** The cursor of the window (CURSOR of the SPECIAL-NAMES) is where this control is. */
	public void setCursorValue(RemoteDisplayWindow rdw) {
	}

	/** Gives the control the focus; lastFocusId: the client id of the control that had it. */
	public void requestFocus(int lastFocusId) {
		requestFocus(lastFocusId, false);
	}

	public void requestFocus(int lastFocusId, boolean restore) {
		if (guiComponent != null) {
			guiComponent.requestFocus();
			intFocusGained(restore);
		}
		if (parentWindow instanceof RemoteDisplayWindow)
			((RemoteDisplayWindow) parentWindow).setFocusOwner(this);
	}

	/** The control got the focus (restore: given back, not moved to it). */
	protected void intFocusGained(boolean restore) {
	}

	/** The focus may leave the control for opposite (false keeps it here). */
	protected boolean requestFocusLostComponent(RemoteBaseGUIControl opposite) {
		return true;
	}

	public void processCobolFocusEvent(CobolFocusEvent e) {
		if (e.getID() == FocusEvent.FOCUS_GAINED)
			focusGained(e);
		else if (e.getID() == FocusEvent.FOCUS_LOST)
			focusLost(e);
	}

	public void focusGained(CobolFocusEvent cfe) {
		if (parentWindow instanceof RemoteDisplayWindow)
			((RemoteDisplayWindow) parentWindow).setFocusOwner(this);
		intFocusGained(false);
	}

	public void focusLost(CobolFocusEvent cfe) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	/** A key the control does not take itself: as the virtual keyboard maps it. */
	public void keyPressed(KeyEvent e) {
		if (!activeAccept)
			return;
		try {
			intKeyPressed(gf.getRemoteVirtualKeyboard().mapKey(e), true, e);
		} catch (IOException ex) {
			ScreenUtility.handleIOException(ex);
		}
	}

	/**
	 * A key mapped by the virtual keyboard: a termination (Enter) or an exception key ends the
	 * ACCEPT with its value, next field moves the focus on to the next input field, Shift+Tab
	 * back to the one before.
	 */
	protected void intKeyPressed(int cobFun, boolean fromKey, KeyEvent e) throws IOException {
		if (VirtualKeyboard.isTermination(cobFun)) {
			parentWindow.controlfireevent(this, new RemoteRecordAccept(3,
					VirtualKeyboard.termination(cobFun), 0, true, false, false));
		} else if (VirtualKeyboard.isException(cobFun)) {
			parentWindow.controlfireevent(this, new RemoteRecordAccept(4,
					VirtualKeyboard.exception(cobFun), 0, true, true, false));
		} else if (cobFun == VirtualKeyboard.getStandardNext()) {
			focusNext(1);
		} else if (cobFun == RemoteVirtualKeyboard.PREVIOUS) {
			focusNext(-1);
		}
	}

	/**
	 * The focus goes to the next input field (step 1) or the one before (-1) of the window (in the
	 * order they were made) that is enabled: a disabled one, as a field of the character screen not
	 * in this ACCEPT, is passed by; past the last comes the first, before the first the last. From
	 * a disabled one (an ACCEPT's first field) it goes to the first enabled one.
	 */
	void focusNext(int step) {
		java.util.List<RemoteBaseGUIControl> inputs = enabledInputs();
		int i = inputs.indexOf(this);
		if (inputs.size() > 1 || i < 0 && !inputs.isEmpty())
			inputs.get((i + step + inputs.size()) % inputs.size()).requestFocus(-1);
	}

	/** The enabled input fields of this control's panel (its own too), in the order they were made. */
	java.util.List<RemoteBaseGUIControl> enabledInputs() {
		java.util.List<RemoteBaseGUIControl> inputs = new ArrayList<RemoteBaseGUIControl>();
		java.awt.Container p = guiComponent != null ? guiComponent.getParent() : null;
		if (parentWindow == null || p == null)
			return inputs;
		for (Component k : p.getComponents()) {
			Object c = parentWindow.childGraphics.get(k);
			if (c instanceof RemoteBaseGUIControl && ((RemoteBaseGUIControl) c).isInputField()
					&& ((RemoteBaseGUIControl) c).enabled)
				inputs.add((RemoteBaseGUIControl) c);
		}
		// the panel holds them by z-order, newest first: the handles give the order they were made
		inputs.sort(java.util.Comparator.comparingInt(RemoteBaseGUIControl::getServerId));
		return inputs;
	}

	public void destroy() {
		if (guiComponent != null && guiComponent.getParent() != null)
			guiComponent.getParent().remove(guiComponent);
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
