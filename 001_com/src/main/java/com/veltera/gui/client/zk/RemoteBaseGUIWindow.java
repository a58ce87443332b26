package com.veltera.gui.client.zk;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Desktop;
import org.zkoss.zk.ui.Page;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

/**
 * A window of the program drawn by the ZK client: a ZK window on the program's page, its
 * controls placed by cells (a cell is as wide as a digit and as high as a line of the window's
 * font). The program's batches (sendParams) create controls, set their properties and start and
 * end an ACCEPT; the program's thread takes the page around each change (ZKEnvManager). Events
 * go back to the program through the window's Events. The program reaches the window through
 * its RemoteContainerImpl, the controls addressed by handle; the client knows a control by its
 * own id (mapSrvClId).
 */
public class RemoteBaseGUIWindow implements BaseRemoteObject {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl gf;
	protected Events events;
	protected int clientId;
	/** The ZK window, on the program's page (set by the window's frame). */
	protected Window frame;
	/** The area the controls lie on. */
	protected Div content;
	protected final Map<Integer, RemoteBaseGUIControl> controls = new LinkedHashMap<Integer, RemoteBaseGUIControl>();
	protected LocalFontCmp font = new LocalFontCmp(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	/** The controls placed in the window, by their components. */
	protected Hashtable childGraphics = new Hashtable();
	/** The desktop of the program's page and its first page. */
	protected Desktop dsk;
	protected Page firstdskpg;
	/** The browser's desktop size, and the size the user gave the window. */
	protected int desktopW, desktopH, resizeW, resizeH;
	protected boolean activeWindow;
	protected int terminalDisplayGateId;
	/** The client ids of the controls by their server ids. */
	protected final IdMap mapSrvClId = new IdMap();
	private RemotePushButton defaultButton;
	private RemotePushButton temporaryDefaultButton;
	private int cursorValue;

	/** Server ids to client ids. */
	public static class IdMap extends Hashtable<Integer, Integer> {
		private static final long serialVersionUID = 1L;

		/** Forgets the server id that maps to the client id. */
		public void delClientId(Integer clientId) {
			values().remove(clientId);
		}
	}
	protected float cols = 80;
	protected float lines = 24;
	private String title = "";
	private boolean accepting;
	private int lastFocusOwnerID;
	private int labelOffset;
	private final Map<String, String> windowProperties = new java.util.HashMap<String, String>();
	private String dockInfo;

	public RemoteBaseGUIWindow(GuiFactoryImpl gf) {
		this.gf = gf;
		dsk = gf.zkenvmng.getDesktop();
	}

	public Desktop getDesktop() {
		return dsk;
	}

	public Page getFirstDskPg() {
		return firstdskpg;
	}

	/** The client id of the control of that server id; 0 for none. */
	public int getClientId(int srvid) {
		Integer c = mapSrvClId.get(Integer.valueOf(srvid));
		return c != null ? c.intValue() : 0;
	}

	public boolean isInitialized() {
		return true;
	}

	public Events getEvents() {
		return events;
	}

	public void handleResponse(int eventAction, RemoteRecordAccept rra) {
	}

	/** Takes the page's desktop for the current thread (see ZKEnvManager). */
	public boolean enableDesktop() {
		return gf.zkenvmng.enableDesktop();
	}

	/** Gives back the page's desktop enableDesktop took. */
	public void disableDesktop() {
		gf.zkenvmng.disableDesktop();
	}

	/** Runs a change of the page with the page's desktop taken. */
	void onPage(Runnable r) {
		ZKEnvManager m = gf.zkenvmng;
		if (m.enableDesktop()) {
			try {
				r.run();
			} finally {
				m.disableDesktop();
			}
		}
	}

	public int getId() {
		return clientId;
	}

	public void setId(int id) {
		clientId = id;
	}

	public Window getFrame() {
		return frame;
	}

	public Component getContentPane() {
		return content;
	}

	/** The id of the window's font with the client; 0 for the default font. */
	public int getFont() {
		return 0;
	}

	/** The window's font: the one of its font id, else the default. */
	public LocalFontCmp getFontCmp() {
		Object f = gf.getClient().getId(getFont());
		return f instanceof LocalFontCmp ? (LocalFontCmp) f : font;
	}

	public int getLabelOffset() {
		return labelOffset;
	}

	void fireEvent(int srvid, RemoteRecordAccept r) {
		try {
			events.controlfireevent(srvid, r);
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public boolean isAccepting() {
		return accepting;
	}

	public RemoteBaseGUIControl getBGC(int srvid) {
		synchronized (controls) {
			return controls.get(Integer.valueOf(srvid));
		}
	}

	/** The control of the given type, made for this window; null for a type not drawn here. */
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
		case ControlTypeNumbers.COMBO_BOX:
			return new RemoteComboBox(gf);
		case ControlTypeNumbers.LIST_BOX:
			return new RemoteListBox(gf);
		case ControlTypeNumbers.FRAME:
			return new RemoteFrame(gf);
		case ControlTypeNumbers.BAR:
			return new RemoteBar(gf);
		case ControlTypeNumbers.GRID:
			return new RemoteGrid(gf);
		case ControlTypeNumbers.BITMAP:
			return new RemoteBitmap(gf);
		case ControlTypeNumbers.DATE_ENTRY:
			return new RemoteDateEntry(gf);
		case ControlTypeNumbers.TERMINAL_DISPLAY:
			return new RemoteTerminalDisplay(gf);
		case ControlTypeNumbers.JAVA_BEAN:
			return new RemoteJavaBean(gf);
		case ControlTypeNumbers.TAB:
			return new RemoteTab(gf);
		case ControlTypeNumbers.RADIO_BUTTON:
			return new RemoteRadioButton(gf);
		case ControlTypeNumbers.TREE_VIEW:
			return new RemoteTreeView(gf);
		default:
			return null;
		}
	}

	/** A batch of commands of the program (see gui.server.BaseGUIControl.display). */
	public ParamVector sendParams(ParamVector pv) {
		return sendParamsBody(pv);
	}

	/** The pop-up menu of the window (W$MENU). */
	public void setPopupMenu(RemoteMenu pm) {
	}

	/** What the window does with a batch of the program's commands. */
	public ParamVector sendParamsBody(final ParamVector pv) {
		onPage(new Runnable() {
			public void run() {
				RemoteBaseGUIControl cur = null;
				for (ParamVElement pe : pv) {
					switch (pe.getType()) {
					case ParamsValues.CONTROL: {
						ParamElementIntInt p = (ParamElementIntInt) pe;
						cur = newControl(p.getValuePar1());
						if (cur != null) {
							cur.setServerId(p.getValueInt());
							cur.setParentWindow(RemoteBaseGUIWindow.this);
						}
						break;
					}
					case ParamsValues.END_CONTROL:
						if (cur != null) {
							cur.initialize();
							// a control that made its component without placing it
							if (cur.getComponent() instanceof Component && ((Component) cur.getComponent()).getParent() == null)
								((Component) cur.getComponent()).setParent(content);
							synchronized (controls) {
								controls.put(Integer.valueOf(cur.getServerId()), cur);
							}
							int cid = gf.getClient().setId(cur);
							mapSrvClId.put(Integer.valueOf(cur.getServerId()), Integer.valueOf(cid));
							// a widget that is no component (the entry field) placed its own
							if (cur.getComponent() instanceof Component)
								add(cid, null);
						}
						cur = null;
						break;
					case ParamsValues.ACCEPT:
						startAccept(((ParamElementInt) pe).getValueInt());
						break;
					case ParamsValues.END_ACCEPT:
						endAccept();
						break;
					case ParamsValues.DESTROY_CONTROL:
						removeControl(((ParamElementIntInt) pe).getValueInt());
						break;
					default:
						if (cur != null && pe instanceof ParamElementString)
							cur.setProp(Integer.valueOf(pe.getType()), ((ParamElementString) pe).getValueString(), -1);
					}
				}
			}
		});
		return null;
	}

	private void startAccept(int focusId) {
		accepting = true;
		setActiveAccept(true);
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(true);
		RemoteBaseGUIControl focus = getBGC(focusId);
		if (focus != null && !focus.isEnabled()) {
			// a disabled field takes no focus: the first enabled one does, as on AWT
			focus = null;
			for (RemoteBaseGUIControl c : controls.values())
				if (c.isInputTrue()) {
					focus = c;
					break;
				}
		}
		if (focus != null) {
			lastFocusOwnerID = focusId;
			focus.requestFocus();
		} else
			// no enabled field: the window's keys end the ACCEPT (RemoteDisplayWindow.onEvent)
			content.focus();
	}

	private void endAccept() {
		accepting = false;
		setActiveAccept(false);
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(false);
	}

	/** The window takes input (an ACCEPT) or not. */
	public void setActiveAccept(boolean a) {
	}

	public int getCellWidth() {
		return font.getWidth();
	}

	public int getCellHeight() {
		return font.getHeight();
	}

	public void setCellWidth(float cw) {
	}

	public void setCellHeight(float ch) {
	}


	// The window

	public void setSize(float cols, float lines) {
		this.cols = cols;
		this.lines = lines;
		onPage(new Runnable() {
			public void run() {
				content.setWidth(Math.round(RemoteBaseGUIWindow.this.cols * getCellWidth()) + "px");
				content.setHeight(Math.round(RemoteBaseGUIWindow.this.lines * getCellHeight()) + "px");
			}
		});
	}

	public void setTitle(final String t) {
		title = t;
		onPage(new Runnable() {
			public void run() {
				frame.setTitle(t);
			}
		});
	}

	public String getTitle() {
		return title;
	}

	public void setVisible(final boolean b) {
		onPage(new Runnable() {
			public void run() {
				frame.setVisible(b);
			}
		});
	}

	public void destroy() {
		onPage(new Runnable() {
			public void run() {
				synchronized (controls) {
					for (RemoteBaseGUIControl c : controls.values())
						c.destroy();
					controls.clear();
				}
				if (frame != null)
					frame.detach();
			}
		});
	}

	public void add(int srvid) {
	}

	/** Places the control of that client id in the window (on uponCtrl, a container, if given). */
	public void add(int controlID, RemoteBaseGUIControl uponCtrl) {
	}

	/** Takes the control of that client id out of the window. */
	public void remove(int controlID) {
	}

	/** The same; wait: the window is redrawn before the call returns. */
	public void remove(int controlID, boolean wait) {
		remove(controlID);
	}

	/** Alt with the letter c gives the focus to comp. */
	public void addMnemonic(char c, RemoteBaseGUIControl comp) {
	}

	public void removeMnemonic(RemoteBaseGUIControl comp) {
	}

	/** The program destroys the control of that server id. */
	private void removeControl(final int srvid) {
		final RemoteBaseGUIControl rc;
		synchronized (controls) {
			rc = controls.remove(Integer.valueOf(srvid));
		}
		if (rc != null) {
			final int cid = getClientId(srvid);
			onPage(new Runnable() {
				public void run() {
					remove(cid);
					rc.destroy();
				}
			});
			gf.getClient().delId(cid);
			mapSrvClId.remove(Integer.valueOf(srvid));
		}
	}

	public void close(int id, boolean forced) {
		removeControl(id);
	}

	/** Destroys the controls of the vector. */
	public void destroyChild(Vector destroyvect) {
		if (destroyvect == null)
			return;
		for (Object o : destroyvect)
			if (o instanceof RemoteBaseGUIControl)
				removeControl(((RemoteBaseGUIControl) o).getServerId());
	}

	protected void setDefaultButton(RemotePushButton db) {
		defaultButton = db;
	}

	/** A button that is the default one while it has the focus. */
	protected void setTemporaryDefaultButton(RemotePushButton db) {
		temporaryDefaultButton = db;
	}

	protected RemotePushButton getDefaultButton() {
		return defaultButton;
	}

	/** Where the cursor is (line in the high 16 bits, column in the low ones). */
	public void setCursorValue(int v) {
		cursorValue = v;
	}

	public int getCursorValue() {
		return cursorValue;
	}

	public void enableKeyboard() {
	}

	public void disableKeyboard() {
	}

	/**
	 * The ERASE of the character screen: the ids of the controls it takes away (fields from
	 * (col, row) on); the ZK windows hold no character screen, so none.
	 */
	public int[] setErase(Component c, int flg, int col, int row, Color bgColor, int[] fieldsid) {
		return new int[0];
	}

	public int[] setEraseArea(Component c, int[] limit, boolean ismain) {
		return new int[0];
	}

	/** The server id of a control at the place of rbgc; -1 for none. */
	public int getControlSamePosition(RemoteBaseGUIControl rbgc, Component c) {
		synchronized (controls) {
			for (RemoteBaseGUIControl o : controls.values())
				if (o != rbgc && o.x == rbgc.x && o.y == rbgc.y)
					return o.getServerId();
		}
		return -1;
	}

	public Rectangle getBounds() {
		return new Rectangle(0, 0, Math.round(cols * getCellWidth()), Math.round(lines * getCellHeight()));
	}

	public Rectangle getMainBounds() {
		return getBounds();
	}

	public Insets getInsets() {
		return new Insets(0, 0, 0, 0);
	}

	public boolean isMainApplicationWindow() {
		return false;
	}

	public void setActiveWindow(boolean b) {
	}

	public void setAutoResize(boolean b) {
	}

	public void setBackgroundIdx(int idx) {
	}

	public void setForegroundIdx(int idx) {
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

	public void setScreenSize(int size) {
	}

	public void setTitlePosition(int t) {
	}

	public void setWithSystemMenu(boolean b) {
	}

	public void setModal(boolean m) {
	}

	public void setTitleBar(boolean b) {
	}

	public void setEnabled(boolean b) {
	}

	public boolean isEnabled() {
		return true;
	}

	public void setAction(float action) {
	}

	public void startTimer(long hSeconds) {
	}

	public void toFront() {
	}

	public void requestFocus() {
	}

	public void setLabelOffset(int offs) {
		labelOffset = offs;
	}

	public void setIcon(int imageId) {
	}

	public void setToolTipText(String ttt) {
	}

	public void clearFocusOwner() {
	}

	public void display(String str, boolean eol) {
	}

	public int getControl(int rowpix, int colpix) {
		return 0;
	}

	public String acceptFromScreen(int line, int col, int size) {
		return "";
	}

	public String attrFromScreen(int line, int col, int size) {
		return "";
	}

	public void writeToScreen(int line, int col, int size, String chr, String attr) {
	}

	public void setLayoutManager(String type, String defaults) {
	}

	public void unsetLayoutManager() {
	}

	public int getLastFocusOwnerID() {
		return lastFocusOwnerID;
	}

	public void setDockInfo(String t) {
		dockInfo = t;
	}

	public String getDockInfo() {
		return dockInfo;
	}

	public void setWindowProperty(String propName, String propValue) {
		windowProperties.put(propName, propValue);
	}

	public String getWindowProperty(String propName) {
		return windowProperties.get(propName);
	}

	// The program's calls on the window and on its controls by handle (RemoteContainerImpl)

	public int getTheObjectId() {
		return clientId;
	}

	public void finalize() {
	}

	public void unexport() {
	}

	public void controlrequestFocus(int srvid, int lastfocusid) {
	}

	public void controlrestoreFocus(int srvid, int lastfocusid) {
	}

	public String controlsetValue(final int srvid, final String val) {
		final String[] r = new String[1];
		onPage(new Runnable() {
			public void run() {
				RemoteBaseGUIControl c = getBGC(srvid);
				r[0] = c != null ? c.setValue(val) : null;
			}
		});
		return r[0];
	}

	public String controlgetValue(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getValue() : "";
	}

	public String controlgetProp(int srvid, int key) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getProp(key) : "";
	}

	public String controlsetProp(final int srvid, final String key, final String value, final int len) {
		final String[] r = { "" };
		onPage(new Runnable() {
			public void run() {
				RemoteBaseGUIControl c = getBGC(srvid);
				if (c != null)
					r[0] = c.setProp(ParamsValues.getParamValue(key), value, len);
			}
		});
		return r[0];
	}

	public String controlgetTitle(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getTitle() : "";
	}

	public void controlsetElementAt(int srvid, int idx) {
	}

	public void controlsetElementAt(int srvid, int[] idxs) {
	}

	public void controldestroyControlEditor(int srvid, int ceid) {
	}

	public float controlgetLine(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getLinePos() : 0;
	}

	public float controlgetColumn(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getColumnPos() : 0;
	}

	public float controlgetSizes(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getSizes() : 0;
	}

	public float controlgetLines(int srvid) {
		RemoteBaseGUIControl c = getBGC(srvid);
		return c != null ? c.getLines() : 0;
	}

	/** A call on the bean of a java bean control, run with the page's desktop taken. */
	private interface BeanCall {
		Object run(RemoteJavaBean b) throws Exception;
	}

	private Object onBean(int srvid, final BeanCall call) throws IOException {
		final RemoteBaseGUIControl c = getBGC(srvid);
		if (!(c instanceof RemoteJavaBean))
			return null;
		final Object[] r = new Object[1];
		final Exception[] x = new Exception[1];
		onPage(new Runnable() {
			public void run() {
				try {
					r[0] = call.run((RemoteJavaBean) c);
				} catch (Exception e) {
					x[0] = e;
				}
			}
		});
		if (x[0] != null)
			throw new IOException(x[0]);
		return r[0];
	}

	public int setProperty(int srvid, final String propName, final Object propVal) throws IOException {
		Object r = onBean(srvid, new BeanCall() {
			public Object run(RemoteJavaBean b) throws Exception {
				return Integer.valueOf(b.setProperty(propName, propVal));
			}
		});
		return r != null ? ((Integer) r).intValue() : -1;
	}

	public Object callMethod(int srvid, final String methodName, final String signature,
			final Object[] parameters) throws IOException {
		return onBean(srvid, new BeanCall() {
			public Object run(RemoteJavaBean b) throws Exception {
				return b.callMethod(methodName, signature, parameters);
			}
		});
	}

	public Object getProperty(int srvid, final String propName) throws IOException {
		return onBean(srvid, new BeanCall() {
			public Object run(RemoteJavaBean b) throws Exception {
				return b.getProperty(propName);
			}
		});
	}

	public void throwVetoException(int srvid, String excName, Object[] excArgs) {
	}
}
