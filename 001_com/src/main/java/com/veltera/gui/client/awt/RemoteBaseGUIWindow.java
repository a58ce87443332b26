package com.veltera.gui.client.awt;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementIntString;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.ParamLocationRet;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A window of the program drawn by the AWT client (display window, sub window, menu manager).
 * The program's batches (sendParams) make its controls, set their properties and start and end
 * an ACCEPT; each control is registered with the client and known to the window by the
 * program's handle (mapSrvClId). Events go back to the program through the window's Events.
 */
public abstract class RemoteBaseGUIWindow {

	protected GuiFactoryImpl gf;
	protected Events events;
	/** The window is the active window of the program. */
	protected boolean activeWindow;
	/** The controls on the window, by their component. */
	protected Hashtable childGraphics = new Hashtable();
	/** The program's handles of the window's controls and menus, to their client ids. */
	protected IdMap mapSrvClId = new IdMap();
	/** Client id of the character terminal's gate (0: none). */
	protected int terminalDisplayGateId;
	/** Where the next DISPLAY on the window's terminal goes (line and column, from 1). */
	private float currentLine = 1;
	private float currentColumn = 1;
	private String dockInfo;
	private int cursorValue;
	/** The radio button groups of the window, by group id. */
	private Hashtable radioButtonGroups = new Hashtable();

	/** Program handle to client id; a client id can be dropped by itself. */
	public static class IdMap extends Hashtable<Integer, Integer> {
		private static final long serialVersionUID = 1L;

		public synchronized void delClientId(Integer clientId) {
			for (Integer k : new ArrayList<Integer>(keySet())) {
				if (clientId.equals(get(k))) {
					remove(k);
				}
			}
		}
	}

	protected RemoteBaseGUIWindow(GuiFactoryImpl gf) {
		this.gf = gf;
	}

	public GuiFactoryImpl getGuiFactory() {
		return gf;
	}

	public Hashtable getRadioButtonGroupList() {
		return radioButtonGroups;
	}

	/** Runs on the AWT event thread and waits for it. */
	static void onEdt(Runnable r) {
		if (EventQueue.isDispatchThread()) {
			r.run();
			return;
		}
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException)
				throw (RuntimeException) t;
			throw new RuntimeException(t);
		}
	}

	// Controls

	/** The client id of the control or menu the program knows by srvid; -1 when none. */
	public int getClientId(int srvid) {
		Integer c = mapSrvClId.get(Integer.valueOf(srvid));
		return c != null ? c.intValue() : -1;
	}

	public RemoteBaseGUIControl getBGC(int srvid) {
		Object o = gf.getClient().getId(getClientId(srvid));
		return o instanceof RemoteBaseGUIControl ? (RemoteBaseGUIControl) o : null;
	}

	/** The control of the given type (as GUIControl numbers them), made for this window. */
	protected RemoteBaseGUIControl newControl(int type) {
		switch (type) {
		case ControlTypeNumbers.LABEL:
			return new RemoteLabel(gf);
		case ControlTypeNumbers.ENTRY_FIELD:
			return new RemoteEntryField(gf);
		case ControlTypeNumbers.PUSH_BUTTON:
			return new RemotePushButton(gf);
		case ControlTypeNumbers.CHECK_BOX:
			return new RemoteCheckBox(gf);
		case ControlTypeNumbers.RADIO_BUTTON:
			return new RemoteRadioButton(gf);
		case ControlTypeNumbers.SCROLL_BAR:
			return new RemoteScrollBar(gf);
		case ControlTypeNumbers.LIST_BOX:
			return new RemoteListBox(gf);
		case ControlTypeNumbers.COMBO_BOX:
			return new RemoteComboBox(gf);
		case ControlTypeNumbers.FRAME:
			return new RemoteFrame(gf);
		case ControlTypeNumbers.TAB:
			return new RemoteTab(gf);
		case ControlTypeNumbers.BAR:
			return new RemoteBar(gf);
		case ControlTypeNumbers.GRID:
			return new RemoteGrid(gf);
		case ControlTypeNumbers.BITMAP:
			return new RemoteBitmap(gf);
		case ControlTypeNumbers.TREE_VIEW:
			return new RemoteTreeView(gf);
		case ControlTypeNumbers.WEB_BROWSER:
			return new RemoteWebBrowser(gf);
		case ControlTypeNumbers.STATUS_BAR:
			return new RemoteStatusBar(gf);
		case ControlTypeNumbers.TERMINAL_ACCEPT:
			return new RemoteTerminalAccept(gf);
		case ControlTypeNumbers.TERMINAL_DISPLAY:
			return new RemoteTerminalDisplay(gf);
		default:
			return null;
		}
	}

	/** A batch of commands of the program, run on the AWT event thread (sendParamsBody). */
	public ParamVector sendParams(final ParamVector pv) {
		final ParamVector[] r = new ParamVector[1];
		onEdt(new Runnable() {
			public void run() {
				r[0] = sendParamsBody(pv);
			}
		});
		return r[0];
	}

	/**
	 * The commands of a batch: controls with their properties, the start and the end of an
	 * ACCEPT, controls destroyed (the menu manager's batches hold menu commands).
	 */
	public ParamVector sendParamsBody(ParamVector pv) {
		RemoteBaseGUIControl cur = null;
		for (ParamVElement pe : pv) {
			switch (pe.getType()) {
			case ParamsValues.CONTROL:
				cur = newControl(pe instanceof ParamElementIntInt
						? ((ParamElementIntInt) pe).getValuePar1()
						: ((ParamElementIntString) pe).getValuePar1());
				if (cur != null) {
					cur.setServerId(handle(pe));
					cur.setParentWindow(this);
				}
				break;
			case ParamsValues.END_CONTROL:
				if (cur != null) {
					int cid = gf.getClient().setId(cur);
					mapSrvClId.put(Integer.valueOf(cur.getServerId()), Integer.valueOf(cid));
					cur.initialize();
					add(cid);
					// a widget added to a shown panel lays out its parts and is drawn
					if (cur.getComponent() != null) {
						cur.getComponent().validate();
						cur.getComponent().repaint();
					}
				}
				cur = null;
				break;
			case ParamsValues.ACCEPT:
				startAccept(handle(pe));
				break;
			case ParamsValues.END_ACCEPT:
				endAccept();
				break;
			case ParamsValues.DESTROY_CONTROL: {
				int srvid = handle(pe);
				RemoteBaseGUIControl c = getBGC(srvid);
				if (c != null) {
					int cid = getClientId(srvid);
					remove(cid);
					c.destroy();
					gf.getClient().delId(cid);
					mapSrvClId.delClientId(Integer.valueOf(cid));
				}
				break;
			}
			default:
				if (cur != null && pe instanceof ParamElementString)
					cur.setProp(Integer.valueOf(pe.getType()),
							((ParamElementString) pe).getValueString(), -1);
				// where the window goes (its LINE and COL)
				else if (pe instanceof ParamElementWindowLocation)
					paramsetLocation((ParamElementWindowLocation) pe);
				// a style of the window itself (a sub-window's BOXED, SHADOW)
				else if (cur == null && pe instanceof ParamElementString
						&& "STYLE".equals(ParamsValues.getParamName(pe.getType())))
					setStyle((int) RemoteBaseGUIControl.toFloat(((ParamElementString) pe).getValueString()));
			}
		}
		return null;
	}

	/** The handle a command of a batch names (its int or string value). */
	private static int handle(ParamVElement pe) {
		if (pe instanceof ParamElementIntInt)
			return ((ParamElementIntInt) pe).getValueInt();
		if (pe instanceof ParamElementInt)
			return ((ParamElementInt) pe).getValueInt();
		String v = pe instanceof ParamElementIntString ? ((ParamElementIntString) pe).getValueString()
				: ((ParamElementString) pe).getValueString();
		return Integer.parseInt(v.trim());
	}

	private void startAccept(int focusId) {
		setActiveAccept(true);
		for (Enumeration e = childGraphics.elements(); e.hasMoreElements();)
			((RemoteBaseGUIControl) e.nextElement()).setActiveAccept(true);
		RemoteBaseGUIControl focus = getBGC(focusId);
		if (focus != null && focus.enabled)
			focus.requestFocus(-1);
		else if (focus != null && !focus.enabledInputs().isEmpty())
			focus.focusNext(1);
		else
			requestFocus(); // no enabled field: the window's keys (Enter, Escape) end the ACCEPT
	}

	private void endAccept() {
		for (Enumeration e = childGraphics.elements(); e.hasMoreElements();)
			((RemoteBaseGUIControl) e.nextElement()).setActiveAccept(false);
		setActiveAccept(false);
	}

	/** The window takes input (an ACCEPT runs on it) or not. */
	public void setActiveAccept(boolean a) {
	}

	/** Sends an event of one of the window's controls to the program. */
	public int controlfireevent(RemoteBaseGUIControl c, RemoteRecordAccept rra) throws IOException {
		putNewLocalControlFocused(rra);
		return events.controlfireevent(c.getServerId(), rra);
	}

	/**
	 * The event leaves while a control has the focus: the program reads which one with
	 * getLastFocusOwnerID, so nothing is added to the event here.
	 */
	protected void putNewLocalControlFocused(RemoteRecordAccept rra) {
	}

	/** The push button taking Enter (the default button) presses it: its event, else null. */
	protected RemoteRecordAccept checkDefaultButton(int cobFun) throws IOException {
		return null;
	}

	/** The push button taking Escape (the cancel button) presses it: its event, else null. */
	protected RemoteRecordAccept checkEscapeButton(int cobFun) throws IOException {
		return null;
	}

	/** The controls of the vector (client ids) are destroyed. */
	public void destroyChild(Vector destroyvect) {
		if (destroyvect == null)
			return;
		for (int i = 0; i < destroyvect.size(); i++) {
			int cid = ((Integer) destroyvect.elementAt(i)).intValue();
			Object o = gf.getClient().getId(cid);
			if (o instanceof RemoteBaseGUIControl) {
				remove(cid);
				((RemoteBaseGUIControl) o).destroy();
				gf.getClient().delId(cid);
				mapSrvClId.delClientId(Integer.valueOf(cid));
			}
		}
	}

	/** The character terminal the window draws on is drawn again. */
	protected void repaintTerminal(Component cc) {
		if (cc != null)
			cc.repaint();
	}

	/** The cursor of the window (line << 16 | column, from 1) the program reads back. */
	public void setCursorValue(int cursor) {
		cursorValue = cursor;
	}

	/** Part of the window is drawn again (a DISPLAY on its terminal). */
	public void setDoRepaint(Rectangle r) {
	}

	/**
	 * ERASE on the window: the controls lying in the area erased (from line row, column col on;
	 * flgerase 1: to the end of the line, else to the end of the window) are taken off the panel;
	 * their client ids are handed back.
	 */
	protected int[] setErase(Container panel, int flgerase, int col, int row, Color bgColor, int[] fieldsid) {
		int cw = getCellWidth();
		int ch = getCellHeight();
		int top = (row - 1) * ch;
		int left = (col - 1) * cw;
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Enumeration e = childGraphics.elements(); e.hasMoreElements();) {
			RemoteBaseGUIControl c = (RemoteBaseGUIControl) e.nextElement();
			Component k = c.getComponent();
			if (k == null)
				continue;
			Rectangle b = k.getBounds();
			boolean in = flgerase == 1 ? b.y >= top && b.y < top + ch && b.x >= left
					: b.y > top || (b.y >= top && b.x >= left);
			if (in)
				ids.add(Integer.valueOf(getClientId(c.getServerId())));
		}
		int[] r = new int[ids.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ids.get(i).intValue();
		return r;
	}

	/** The controls inside the area limit[1..4] (line, column, lines, columns) of the window. */
	protected int[] setEraseArea(Container panel, int[] limit) {
		int cw = getCellWidth();
		int ch = getCellHeight();
		Rectangle area = new Rectangle((limit[2] - 1) * cw, (limit[1] - 1) * ch, limit[4] * cw, limit[3] * ch);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (Enumeration e = childGraphics.elements(); e.hasMoreElements();) {
			RemoteBaseGUIControl c = (RemoteBaseGUIControl) e.nextElement();
			if (c.getComponent() != null && area.contains(c.getComponent().getLocation()))
				ids.add(Integer.valueOf(getClientId(c.getServerId())));
		}
		int[] r = new int[ids.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ids.get(i).intValue();
		return r;
	}

	/** The client ids of the other controls at the same place as rbgc. */
	protected int[] getControlSamePosition(RemoteBaseGUIControl rbgc, Container panel) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Component k = rbgc.getComponent();
		if (k != null) {
			for (Enumeration e = childGraphics.elements(); e.hasMoreElements();) {
				RemoteBaseGUIControl c = (RemoteBaseGUIControl) e.nextElement();
				if (c != rbgc && c.getComponent() != null
						&& c.getComponent().getLocation().equals(k.getLocation()))
					ids.add(Integer.valueOf(getClientId(c.getServerId())));
			}
		}
		int[] r = new int[ids.size()];
		for (int i = 0; i < r.length; i++)
			r[i] = ids.get(i).intValue();
		return r;
	}

	// The position of the next DISPLAY on the terminal

	public float getCurrentLine() {
		return currentLine;
	}

	public float getCurrentColumn() {
		return currentColumn;
	}

	public void setCurrentLine(ParamLocationRet pl, float l) {
		currentLine = l;
		if (pl != null)
			pl.line = l;
	}

	public void setCurrentColumn(ParamLocationRet pl, float c) {
		currentColumn = c;
		if (pl != null)
			pl.column = c;
	}

	// The calls of the program on the window (RemoteContainerImpl); a window type without the
	// feature keeps these

	public abstract void add(int controlID);

	public abstract void remove(int controlID);

	public abstract void destroy();

	public Rectangle getBounds() {
		return new Rectangle(0, 0, 0, 0);
	}

	public Rectangle getMainBounds() {
		return getBounds();
	}

	public int getCellWidth() {
		return 1;
	}

	public int getCellHeight() {
		return 1;
	}

	public void setCellWidth(float cw) {
	}

	public void setCellHeight(float ch) {
	}

	public Insets getInsets() {
		return new Insets(0, 0, 0, 0);
	}

	public boolean isMainApplicationWindow() {
		return false;
	}

	public void close(int controlID, boolean nodisplay) {
	}

	public void setActiveWindow(boolean b) {
		activeWindow = b;
	}

	public void setAutoResize(boolean f) {
	}

	public void paramsetLocation(ParamElementWindowLocation pwl) {
	}

	public void setDefaultLocation(int ownerWindowID) {
	}

	public void setFont(int fontId) {
	}

	public void setLocation(int x, int y) {
	}

	public void setMaxLines(int maxLines) {
	}

	public void setMaxSize(int maxSize) {
	}

	public void setMinLines(int minLines) {
	}

	public void setMinSize(int minSize) {
	}

	public void setPopupArea() {
	}

	public void setResizable(boolean r) {
	}

	public void setSize(float cols, float lines) {
	}

	public void setTitle(String t) {
	}

	public void setScreenSize(int size) {
	}

	public void setTitlePosition(int t) {
	}

	public void setVisible(boolean b) {
	}

	public void setWithSystemMenu(boolean b) {
	}

	public void toFront() {
	}

	public void setModal(boolean m) {
	}

	public void setForegroundIdx(int idx) {
	}

	public void setBackgroundIdx(int idx) {
	}

	public void setEnabled(boolean b) {
	}

	public boolean isEnabled() {
		return true;
	}

	public void setAction(float cv) {
	}

	public void setTitleBar(boolean b) {
	}

	/** A style of the window (STYLE of a batch with no control). */
	public void setStyle(int s) {
	}

	public void startTimer(long hSeconds) {
	}

	public void requestFocus() {
	}

	public void setIcon(int imageId) {
	}

	public void clearFocusOwner() {
	}

	public void display(String str, boolean eol) {
	}

	/** The program's handle of the control at the pixel (colpix, rowpix), -1 when none. */
	public int getControl(int rowpix, int colpix) {
		for (Enumeration e = childGraphics.elements(); e.hasMoreElements();) {
			RemoteBaseGUIControl c = (RemoteBaseGUIControl) e.nextElement();
			if (c.getComponent() != null && c.getComponent().getBounds().contains(colpix, rowpix))
				return c.getServerId();
		}
		return -1;
	}

	public String acceptFromScreen(int line, int col, int size) {
		return "";
	}

	public String attrFromScreen(int line, int col, int size) {
		return "";
	}

	public void writeToScreen(int line, int col, int size, String chr, String attr) {
	}

	public void componentsetScroll(int flg, int col, int line) {
	}

	public void setLayoutManager(String type, String defaults) {
	}

	public void unsetLayoutManager() {
	}

	public int getLastFocusOwnerID() {
		return 0;
	}

	public void setDockInfo(String t) {
		dockInfo = t;
	}

	public String getDockInfo() {
		return dockInfo;
	}
}
