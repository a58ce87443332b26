package com.veltera.gui.server;

import com.veltera.gui.Events;
import com.veltera.gui.GuiFactory;
import com.veltera.gui.ScreenUtility;
import com.veltera.rts.ICobolVar;

import java.io.IOException;

/**
 * A window opened by DISPLAY ... WINDOW (floating, independent or initial). The attributes are
 * set first, endDisplay opens the window on the client and makes it the active one.
 */
public class DisplayWindow extends BaseGUIWindow implements Events, WindowAttributeHook {

	/** STANDARD, FLOATING, INDEPENDENT or INITIAL. */
	private final String type;
	private String title = "";
	private float lines = 24;
	private float size = 80;
	private boolean titleBar = true;
	private boolean resizable;
	private boolean modal;

	public DisplayWindow(String type, ICobolVar handle, CobolGUIEnvironment env) {
		super(type, handle, env);
		this.type = type == null ? "STANDARD" : type.toUpperCase();
		controlPeerType = 100;
		this.env = env;
	}

	/** A window inside another (a tool bar): its environment is given by the subclass. */
	protected DisplayWindow() {
		type = "TOOL-BAR";
		controlPeerType = 101;
	}

	/** The run unit's screens this window belongs to. */
	protected CobolGUIEnvironment env;

	public CobolGUIEnvironment getEnviroment() {
		return env;
	}

	public String getType() {
		return type;
	}

	/** The client's code of the window's type: 2 INDEPENDENT, 3 INITIAL, 5 FLOATING, 6 STANDARD. */
	private int typeCode() {
		switch (type) {
		case "INDEPENDENT":
			return 2;
		case "INITIAL":
			return 3;
		case "FLOATING":
			return 5;
		default:
			return 6;
		}
	}

	public DisplayWindow setTitle(String title) {
		this.title = title == null ? "" : ScreenUtility.rightTrim(title);
		if (peer != null) {
			try {
				peer.setTitle(this.title);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		}
		return this;
	}

	public DisplayWindow setLines(float lines) {
		this.lines = lines;
		return this;
	}

	public DisplayWindow setSize(float size) {
		this.size = size;
		return this;
	}

	public DisplayWindow setTitleBar(boolean b) {
		titleBar = b;
		return this;
	}

	public DisplayWindow setResizable(boolean b) {
		resizable = b;
		return this;
	}

	public BaseGUIWindow setModal(boolean b) {
		modal = b;
		return this;
	}

	/** GRAPHICAL: every window of this client is graphical. */
	public DisplayWindow setGraphical(boolean b) {
		return this;
	}

	/** The menu bar of the window, null for none. */
	private CobolGUIMenu menuBar;

	public CobolGUIMenu getMenuBar() {
		return menuBar;
	}

	/** The menu becomes the window's menu bar (null removes the bar). */
	public void setMenuBar(CobolGUIMenu menu) {
		if (menuBar != null && menuBar != menu) {
			menuBar.setMenuBar(false);
			menuBar.setParentWindow(null);
		}
		menuBar = menu;
		if (menu != null) {
			menu.setParentWindow(this);
			menu.setMenuBar(true);
		}
		ServerMenuManager smm = ServerMenuManager.getDefault();
		smm.getParamCSWindow().addElement(com.veltera.gui.ParamElementMenu.Show(
				menu != null ? menu.getControlPeerServerId() : -1, getTheObjectId()));
		smm.sendParams(smm.getParamCSWindow());
	}

	/** MENU: the menu bar of a W$MENU handle; the window shows it once it is open. */
	public DisplayWindow setMenu(ICobolVar menu) {
		Object m = com.veltera.rts.UserHandles.getId(menu.toint());
		return setMenu(m instanceof CobolGUIMenu ? (CobolGUIMenu) m : null);
	}

	public DisplayWindow setMenu(CobolGUIMenu menu) {
		if (peer != null)
			setMenuBar(menu);
		else
			menuBar = menu;
		return this;
	}

	/** The bar is gone from the client already: the window forgets it. */
	public void resetMenuBar() {
		menuBar = null;
	}

	/** LINES and SIZE of the window, in cells. */
	public float getLines() {
		return lines;
	}

	public float getSizes() {
		return size;
	}

	/** W$CENTER-WINDOW: the window goes to the middle of the screen. */
	public void centerScreen() {
		centerScreen(-1);
	}

	/** The window goes to the middle of the window of the client id given, or of the screen. */
	public void centerScreen(int ownerWindowId) {
		if (peer == null)
			return;
		try {
			peer.setDefaultLocation(ownerWindowId);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/** Shown or hidden from the next displaysetVisible on. */
	private boolean visible = true;

	public BaseGUIControl setVisible(boolean b) {
		visible = b;
		return this;
	}

	/** The client shows or hides the window as setVisible said. */
	public void displaysetVisible() {
		if (peer == null)
			return;
		try {
			peer.setVisible(visible);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public String getTitle() {
		return title;
	}

	/** MODIFY ... TITLE: the window shows the new title at once. */
	public DisplayWindow modifyTitle(ICobolVar title) {
		return setTitle(title.toString());
	}

	/** MODIFY ... VISIBLE: the window is shown or hidden at once. */
	public DisplayWindow modifyVisible(boolean b) {
		setVisible(b);
		displaysetVisible();
		return this;
	}

	/** MODIFY ... ENABLED: the window takes input, or none, at once. */
	public DisplayWindow modifyEnabled(boolean b) {
		super.modifyEnabled(b);
		try {
			if (peer != null)
				peer.setEnabled(b);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		return this;
	}

	/** MODIFY ... LINE, COL: the window goes there at once, as the DISPLAY's LINE and COL. */
	public DisplayWindow modifyAtLine(float line) {
		setAtLine(line);
		displaysetLocation(false);
		return this;
	}

	public DisplayWindow modifyAtColumn(float col) {
		setAtColumn(col);
		displaysetLocation(false);
		return this;
	}

	/** INQUIRE (and the debugger) ... TITLE, LINES, SIZE, VISIBLE: the window's own. */
	public String getProp(String name) {
		Integer id = com.veltera.gui.ParamsValues.getParamValue(name);
		if (id != null && id.equals(com.veltera.gui.ParamsValues.getParamValue("VISIBLE")))
			return visible ? "1" : "0";
		if (id != null && id.equals(com.veltera.gui.ParamsValues.getParamValue("LINES")))
			return String.valueOf(lines);
		if (id != null && id.equals(com.veltera.gui.ParamsValues.getParamValue("SIZE")))
			return String.valueOf(size);
		return id != null && id.equals(com.veltera.gui.ParamsValues.getParamValue("TITLE")) ? title
				: super.getProp(name);
	}

	public BaseGUIControl getSizes(ICobolVar into, boolean inCell, boolean inPixel) {
		into.set(getProp("SIZE"));
		return this;
	}

	/** MODIFY h LINES, SIZE of the window's handle: the window takes them at once. */
	public BaseGUIControl modifyLines(float lines, boolean inCell, boolean inPixel) {
		return modifyLines(lines);
	}

	public BaseGUIControl modifySizes(float size, boolean inCell, boolean inPixel) {
		return modifySize(size);
	}

	/** The end of the DISPLAY ... WINDOW (see componentendDisplay); the HANDLE item gets it. */
	public DisplayWindow endDisplay() {
		DisplayWindow w = (DisplayWindow) componentendDisplay();
		setHandle(this);
		return w;
	}

	/**
	 * Opens the window on the client with the attributes given, shows it and makes it the
	 * active window of the run unit; the HANDLE item gets its handle.
	 */
	public BaseGUIWindow componentendDisplay() {
		GuiFactory gf = ScreenUtility.getGuiFactory();
		if (gf == null)
			throw new IllegalStateException("no GUI client to open the window on");
		if (controlPeerServerId <= 0)
			controlPeerServerId = statusEnv.setServerId(this);
		// LINE and COL of the window count in cells of the window active before it
		owner = statusEnv.getGlobActiveWindow();
		try {
			// the client is told the kind of window and its owner (none)
			peer = gf.getDisplayWindow(this, typeCode(), -1);
			// the window is known by the client's id of it
			setTheObjectId(peer.getTheObjectId());
			try {
				// cells as wide and high as the default font's
				peer.setFont(gf.getFont("Dialog", 0, 12, false).getTheObjectId());
			} catch (IOException e) {
				// a client without fonts (a terminal) keeps its own cells
			}
			if (cellWidthSet > 0)
				peer.setCellWidth(cellWidthSet);
			if (cellHeightSet > 0)
				peer.setCellHeight(cellHeightSet);
			peer.setAutoResize(autoResize);
			if (userGray)
				ServerPalette.setUserGray(true);
			if (userWhite)
				ServerPalette.setUserWhite(true);
			peer.setTitleBar(titleBar);
			peer.setTitle(title);
			peer.setSize(size, lines);
			peer.setResizable(resizable);
			peer.setModal(modal);
			peer.setVisible(true);
			if (popupArea)
				peer.setPopupArea();
			if (getAtLine() != 0 || getAtColumn() != 0)
				displaysetLocation(true);
			// the DISPLAY's phrases that MODIFY has too, as MODIFY's; the others to the client
			if (screenLine != -99999 || screenColumn != -99999)
				modifyScreenLineColumn(screenLine, screenColumn);
			if (minLines + maxLines + minSize + maxSize > 0)
				modifyMinLines(minLines).modifyMaxLines(maxLines).modifyMinSize(minSize).modifyMaxSize(maxSize);
			if (labelOffset != 0)
				peer.setLabelOffset(labelOffset);
			if (withSystemMenu)
				peer.setWithSystemMenu(true);
			if (action != 0)
				modifyAction(action);
			if (menuBar != null)
				setMenuBar(menuBar);
			displaysetPopupMenu();
			peer.setActiveWindow(true);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
		statusEnv.setActiveWindow(this);
		return this;
	}

	/** POP-UP AREA IS item: the window opens as a pop-up, its handle in the item (CLOSE WINDOW item). */
	private boolean popupArea;

	public DisplayWindow setPopupArea(ICobolVar area) {
		popupArea = true;
		vmanager = area;
		return this;
	}

	/** The window active when this one was displayed: its LINE and COL count in its cells. */
	private DisplayWindow owner;

	/** The client window goes to the LINE and COL of the window (first: as it opens). */
	private void displaysetLocation(boolean first) {
		if (peer == null)
			return;
		com.veltera.gui.ParamElementWindowLocation pwl = new com.veltera.gui.ParamElementWindowLocation();
		pwl.firstdisplay = first;
		pwl.parentid = owner != null && owner != this && owner.peer != null ? owner.getTheObjectId() : -1;
		if (getAtLine() != 0)
			pwl.getatline = getAtLine();
		if (getAtColumn() != 0)
			pwl.getatcolumn = getAtColumn();
		com.veltera.gui.ParamVector pv = new com.veltera.gui.ParamVector();
		pv.add(pwl);
		sendParams(pv);
	}

	/** A property of the compiled DISPLAY ... WINDOW (TITLE, LINES, SIZE, HANDLE). */
	public DisplayWindow setWindowProperty(String name, ICobolVar value) {
		if ("HANDLE".equals(name))
			vmanager = value;
		if ("TITLE".equals(name))
			return setTitle(value.toString());
		if ("LINES".equals(name))
			return setLines(value.tofloat());
		if ("SIZE".equals(name))
			return setSize(value.tofloat());
		return this;
	}

	/** The peer id of the first terminal display of the window (its character screen), 0 for none. */
	private int terminalDisplayGateId;

	public int getTerminalDisplayGateId() {
		return terminalDisplayGateId;
	}

	public void setTerminalDisplayGateId(int id) {
		terminalDisplayGateId = id;
	}

	// Window members of the control API

	/** The status bar of the window (C$SBAR), null for none. */
	public BaseGUIControl getStatusBar() {
		for (BaseGUIControl c : controls)
			if (c instanceof CobolGUIStatusBar && !c.isDestroyed())
				return c;
		return null;
	}

	/** MODIFY ... LINES: the window takes the new height at once. */
	public DisplayWindow modifyLines(float lines) {
		this.lines = lines;
		if (peer != null)
			try {
				peer.setSize(size, lines);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		return this;
	}

	/** MODIFY ... SIZE: the window takes the new width at once. */
	public DisplayWindow modifySize(float size) {
		this.size = size;
		if (peer != null)
			try {
				peer.setSize(size, lines);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
		return this;
	}

	/** The pop-up menu of the window (POP-UP MENU, C$RBMENU), null for none. */
	private CobolGUIMenu popupMenu;

	public CobolGUIMenu getPopupMenu() {
		return popupMenu;
	}

	/** POP-UP MENU of the DISPLAY: the menu of the handle, given to the window once it is open. */
	public DisplayWindow setPopupMenu(ICobolVar menu) {
		Object m = com.veltera.rts.UserHandles.getId(menu.toint());
		popupMenu = m instanceof CobolGUIMenu ? (CobolGUIMenu) m : null;
		if (peer != null)
			modifyMenu(popupMenu);
		return this;
	}

	/** MODIFY ... POP-UP MENU: the menu the right button opens on the window (null for none). */
	public DisplayWindow modifyMenu(CobolGUIMenu menu) {
		popupMenu = menu;
		// the menu goes to the client first, and its items as they are added
		if (menu != null)
			menu.setParentWindow(this);
		ServerMenuManager.getDefault().sendParams(ServerMenuManager.getDefault().getParamCSWindow());
		// the window's batch tells the client the server id of the menu (-1 for none)
		com.veltera.gui.ParamVector pv = new com.veltera.gui.ParamVector();
		pv.add(new com.veltera.gui.ParamElementString(
				com.veltera.gui.ParamsValues.getParamValue("POP-UP").shortValue(),
				String.valueOf(menu != null ? menu.getControlPeerServerId() : -1)));
		sendParams(pv);
		return this;
	}

	public float getColumns() {
		return size;
	}

	public DisplayWindow setColumns(float columns) {
		this.size = columns;
		return this;
	}

	/** The colors the window was displayed with, null when none were given. */
	public com.veltera.gui.ColorCmp getColorInitial() {
		return color;
	}

	/** BACKGROUND-HIGH: the window's background is in high intensity. */
	private boolean backHigh;

	public boolean getBackHighlight() {
		return backHigh;
	}

	public BaseGUIControl setBackHigh(boolean b) {
		backHigh = b;
		return this;
	}

	/** The tool bars of the window. */
	private final java.util.List<DisplayToolBar> toolBars = new java.util.ArrayList<DisplayToolBar>();

	void addChildToolBar(DisplayToolBar tb, com.veltera.gui.ParamVector pv, int windowId) {
		if (!toolBars.contains(tb))
			toolBars.add(tb);
		enqueueParams(pv);
		statusEnv.enqueueParams(this);
	}

	void deleteChildToolBar(DisplayToolBar tb, com.veltera.gui.ParamVector pv, int windowId) {
		toolBars.remove(tb);
	}

	void deleteChildToolBar(DisplayToolBar tb) {
		toolBars.remove(tb);
	}

	/** A control shown on a tool bar of the window: a copy of it, known by its own id. */
	BaseGUIControl loadClone(BaseGUIControl c, BaseGUIControl parent,
			com.veltera.gui.ParamVector pv) {
		c.setCloneSource(c);
		return c;
	}

	/** The control's commands go into pv (a tool bar's batch), not to the window at once. */
	public void display(BaseGUIControl c, BaseGUIControl p, com.veltera.gui.ParamVector pv,
			boolean createTD, boolean createOnly, BaseGUIControl controlAddTo) {
		c.parentWindow = this;
		try {
			c.display(pv, createTD, createOnly, true);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	/** The control is created at the current line and column of the window. */
	void setCurrentLC(BaseGUIControl c, com.veltera.gui.ParamVector pv) {
	}

	/** Only the creation commands of the controls displayed next are made. */
	private boolean createOnlyTD;

	void setCreateOnlyTD(boolean b) {
		createOnlyTD = b;
	}

	/** The control no longer stands among the run unit's handles. */
	void removeServerObjectO(BaseGUIControl c) {
		statusEnv.delServerId(c.getControlPeerServerId());
	}

	/** The window's cell size, size, colors and pop-up menu go to its client window. */
	public void displaysetCell() {
	}

	public void displaysetSize() {
		// a tool bar's client window is its controlPeer
		com.veltera.gui.RemoteContainer p = peer != null ? peer : controlPeer;
		if (p != null)
			try {
				p.setSize(size, lines);
			} catch (IOException e) {
				ScreenUtility.handleIOException(e);
			}
	}

	public void displaysetColor() {
	}

	public void displaysetPopupMenu() {
		if (popupMenu != null)
			modifyMenu(popupMenu);
	}
}
