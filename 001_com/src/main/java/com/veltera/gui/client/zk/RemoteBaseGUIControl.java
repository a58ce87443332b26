package com.veltera.gui.client.zk;

import com.veltera.gui.ParamElementSize;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;

/**
 * A control of a program's window drawn by the ZK client. The program addresses it by its
 * handle (the server id) and sets its properties by id (ParamsValues); line and column are in
 * cells of the window, the component is placed in pixels. Properties given before the component
 * exists are kept and applied when it is made.
 */
public abstract class RemoteBaseGUIControl implements BaseRemoteObject {

	protected final GuiFactoryImpl gf;
	protected RemoteBaseGUIWindow parentWindow;
	protected PicobolWidget guiComponent;
	protected LocalFontCmp font;
	private int serverId;
	protected float line = 1;
	protected float column = 1;
	protected float sizes;
	protected float lines;
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	protected String title = "";
	protected String valueStr = "";
	protected int exceptionValue;
	protected int terminationValue;
	protected boolean enabled = true;
	protected boolean visible = true;
	protected boolean activeAccept;
	protected String cssstylename;
	protected String baseCSSstylename;
	/** The control may lie over others (style of a bitmap). */
	protected boolean overlap;
	/** The control is a temporary one (a terminal display). */
	protected boolean temporary;
	/** The image of the program (BITMAP-HANDLE) the control shows, -1 for none. */
	private int imageId = -1;
	/** The STYLE bits the control was given last (those its kind draws when it is made). */
	protected int styleBits;

	/** The width in cells of the control's button (the arrow of a combo box). */
	protected float DEFAULT_BUTTON_WIDTH;

	protected RemoteBaseGUIControl(GuiFactoryImpl gf) {
		this.gf = gf;
	}

	/** Makes the component of the control, once. */
	public abstract void initialize();

	/** Shows the title and the value in the component. */
	protected void show() {
	}

	/** The value the user left in the control, as the program reads it. */
	protected String read() {
		return valueStr;
	}

	/** A property of the control type; null when the type has none of that id. */
	protected String propSet(int id, String value) {
		return null;
	}

	/** The value of a property of the control type; null when the type has none of that id. */
	protected String propGet(int id) {
		return null;
	}

	/** Places the component made by initialize at its line and column, with its size. */
	protected void intInitialize() {
		width = getGUIControlWidth(sizes > 0 ? sizes : getDefaultWidth());
		height = getGUIControlHeight(lines > 0 ? lines : getDefaultHeight());
		setLocation(Math.round((column - 1) * parentWindow.getCellWidth()),
				Math.round((line - 1) * parentWindow.getCellHeight()), true);
		show();
		setVisible(visible);
		if (!enabled)
			guiComponent.setEnabled(false);
		if (imageId > 0)
			setImage(width, height, imageId, 0);
		displayProp();
	}

	/** Shows what the properties set hold (the image of a bitmap). */
	public void displayProp() {
	}

	/** Shows the image of the program of that id (a strip of images of the given size). */
	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	/** The window lays its controls by cells: nothing to tell when a control changes size. */
	protected void updateLayoutManager() {
	}

	/** Sets the size in pixels, on the component too when setOnComp. */
	public void setSize(int w, int h, boolean setOnComp) {
		width = w;
		height = h;
		if (setOnComp && guiComponent != null)
			guiComponent.setSize(w, h);
	}

	public void setLocation(int x, int y) {
		setLocation(x, y, true);
	}

	public void setLocation(int x, int y, boolean setOnComp) {
		this.x = x;
		this.y = y;
		if (setOnComp && guiComponent != null)
			guiComponent.setBounds(x, y, width, height);
	}

	public void setComponent(PicobolWidget c) {
		guiComponent = c;
		((HtmlBasedComponent) c).setZIndex(getZOrder());
		((Component) c).setParent(parentWindow.getContentPane());
	}

	/** The control takes the user's input. */
	public boolean isInputField() {
		return false;
	}

	/** The control takes the user's input now (the focus may go to it). */
	public boolean isInputTrue() {
		return isInputField() && enabled && visible;
	}

	/** The control is enabled (ENABLED). */
	public boolean isEnabled() {
		return enabled;
	}

	/** The control may take the user's input in a grid cell it edits. */
	public boolean getEnabledRBGC() {
		return enabled;
	}

	/** The control draws the grid cells of its column. */
	public boolean usedToRender() {
		return false;
	}

	/** The control edits the grid cells of its column. */
	public boolean usedToEdit() {
		return false;
	}

	/** A grid cell edited by this control starts being edited. */
	public void startCellEditing() {
	}

	/** The grid cell edit by this control is given up: the control shows its value before it. */
	public void restoreCellEditing() {
	}

	/** The CONTROL-INFO the control sends with Tab; no control of this client sets one. */
	public int getControlInfo() {
		return 0;
	}

	/** The kind of the control, as its window sorts it ("label", "frame", "tab" ...). */
	public String getType() {
		return "";
	}

	/** The name of the control, for the window's traces. */
	public String name = "";

	/** The image the widget draws behind the control; null for none. */
	public Component getImageComponent() {
		return guiComponent != null ? guiComponent.getImageComponent() : null;
	}

	/** The control loses the focus as its window closes: its value goes first. */
	public void requestFocusLostComponent(RemoteBaseGUIWindow w) {
	}

	/** The tool bar the control lies on; null for the window itself. */
	public void setParentToolbar(RemoteDisplayToolBar tb) {
	}

	/** Other controls lie on this one (added through it). */
	public boolean isContainer() {
		return false;
	}

	/** Places a control on this one, a container. */
	public void add(RemoteBaseGUIControl rbgc, java.util.Hashtable childGraphics) {
	}

	/** The limits of the size in cells under a layout manager; 0 for none. */
	public float getMinWidth() {
		return 0;
	}

	public float getMaxWidth() {
		return 0;
	}

	public float getMinHeight() {
		return 0;
	}

	public float getMaxHeight() {
		return 0;
	}

	/** What the control tells the layout manager; null for nothing. */
	public String getLayoutData(ZKVelteraLayout lm) {
		return null;
	}

	public int getLine() {
		return Math.round(line - 1);
	}

	public int getColumn() {
		return Math.round(column - 1);
	}

	/** The length of the control in cells. */
	public int getLength() {
		return Math.round(sizes);
	}

	/** Where the control lies among the others: input fields on top, frames below. */
	protected int getZOrder() {
		return isInputField() ? 6 : 5;
	}

	public PicobolWidget getComponent() {
		return guiComponent;
	}

	public RemoteBaseGUIWindow getParentBGW() {
		return parentWindow;
	}

	public int getServerId() {
		return serverId;
	}

	void setServerId(int id) {
		serverId = id;
	}

	void setParentWindow(RemoteBaseGUIWindow w) {
		parentWindow = w;
		font = w.getFontCmp();
	}

	public int getGUIControlWidth(float aWidth) {
		return Math.round(aWidth * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float aHeight) {
		return Math.round(aHeight * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return Math.max(title.length(), valueStr.length()) + 2;
	}

	public float getDefaultHeight() {
		return 1;
	}

	public void setCols(float c) {
		sizes = c;
	}

	public void setRows(float r) {
		lines = r;
	}

	public void setRowsCols(float r, float c) {
		lines = r;
		sizes = c;
	}

	protected float paramgetDefaultWidth(ParamElementSize ps, int origWidth) {
		return ps.sizes > 0 ? ps.sizes : getDefaultWidth();
	}

	protected float paramgetDefaultHeight(ParamElementSize ps, int origHeight) {
		return ps.lines > 0 ? ps.lines : getDefaultHeight();
	}

	/** Sends an event of the control to the program. */
	protected void fire(RemoteRecordAccept r) {
		if (parentWindow != null)
			parentWindow.fireEvent(serverId, r);
	}

	/** Sends an event of the control (cc's record) to the program, unless the settings exclude it. */
	protected void pushEvent(CobolEventCouple cc, int e) {
		if (!isExcludedEvent(e))
			fire(cc.getRecord());
	}

	/** The settings veltera.gui.exclude_events/events_list leave event e out. */
	protected boolean isExcludedEvent(int e) {
		int mode;
		try {
			mode = Integer.parseInt(gf.getCsProperty().get("veltera.gui.exclude_events", "-1").trim());
		} catch (NumberFormatException x) {
			return false;
		}
		String list = gf.getCsProperty().get("veltera.gui.events_list", null);
		boolean found = false;
		if (list != null) {
			for (String t : list.split(",")) {
				try {
					if ((int) Float.parseFloat(t.trim()) == e)
						found = true;
				} catch (NumberFormatException x) {
				}
			}
		}
		return mode == 1 ? found : mode == 0 && list != null && !found;
	}

	/** The user pressed the mouse on the control (opened a combo box's list). */
	public void mousePressed(org.zkoss.zk.ui.event.MouseEvent e) {
	}

	/** The bounds in pixels of the control as a display statement sizes it. */
	protected java.awt.Rectangle paramdisplaysetSize(ParamElementSize ps) {
		return new java.awt.Rectangle(x, y, width, height);
	}

	/** The lines of the control as a SIZE-AUTO value gives them. */
	protected float parammodifyLines(ParamElementSize ps) {
		return paramgetDefaultHeight(ps, height);
	}

	/** A clone drawn in a grid cell takes the keys of the named action; the browser sends them. */
	public void loadActionKey(String action) {
	}

	public boolean isInitialized() {
		return guiComponent != null;
	}

	public com.veltera.gui.Events getEvents() {
		return parentWindow != null ? parentWindow.getEvents() : null;
	}

	/** The ACCEPT of the window starts or ends: the control takes input or not. */
	public void setActiveAccept(boolean b) {
		activeAccept = b;
		if (guiComponent != null)
			guiComponent.setActiveAccept(b);
	}

	public String setProp(Integer id, String value, int max) {
		if (id == null)
			return "0";
		String v = value == null ? "" : value;
		boolean placed = false;
		switch (ParamsValues.getParamName(id.intValue())) {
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
			placed = true;
			break;
		case "LINES":
			lines = toFloat(v);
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
			visible = toFloat(v) != 0;
			setVisible(visible);
			break;
		case "STYLE": {
			// the bits taken off are reset, then the bits given set (DISPLAY, MODIFY)
			int old = styleBits;
			styleBits = (int) toFloat(v);
			setStyle(old & ~styleBits, false);
			setStyle(styleBits & ~old, true);
			break;
		}
		case "BITMAP-HANDLE":
			imageId = (int) toFloat(v);
			if (guiComponent != null) {
				setImage(width, height, imageId, 0);
				displayProp();
			}
			break;
		default:
			String r = propSet(id.intValue(), v);
			return r != null ? r : "0";
		}
		if (placed && guiComponent != null)
			intInitialize();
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
			String r = propGet(id);
			return r != null ? r : "";
		}
	}

	public String setValue(String v) {
		valueStr = v;
		if (guiComponent != null)
			show();
		return v;
	}

	public void setTitle(String t) {
		title = t;
		if (guiComponent != null)
			show();
	}

	/** Shows or hides the control. */
	public void setVisible(boolean b) {
		if (guiComponent != null)
			guiComponent.setVisible(b);
	}

	/** Sets (set) or clears the styles of the bits of s (the kind's style numbers). */
	public void setStyle(int s, boolean set) {
	}

	/** The border of the control's own kind; a control drawn without one has nothing to do. */
	public void setBorder(boolean t) {
	}

	/** The control was activated by itself (SELF-ACT). */
	public boolean isSelfAct() {
		return guiComponent != null && guiComponent.getSelfAct();
	}

	/** Selects the items of the indexes given (list boxes). */
	public void setElementAt(int[] idxs) {
	}

	/** The program's answer to an event of the control. */
	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
	}

	/** The size of the control in pixels as it was made. */
	public java.awt.Dimension loadDimension0() {
		return new java.awt.Dimension(width, height);
	}

	public String getValue() {
		return guiComponent != null ? read() : valueStr;
	}

	public String getTitle() {
		return title;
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

	public void requestFocus() {
	}

	public void destroy() {
		if (guiComponent != null)
			((Component) guiComponent).detach();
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
