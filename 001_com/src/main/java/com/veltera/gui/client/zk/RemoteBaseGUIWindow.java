package com.veltera.gui.client.zk;

import com.veltera.gui.ControlTypeNumbers;
import com.veltera.gui.Events;
import com.veltera.gui.ParamElementInt;
import com.veltera.gui.ParamElementIntInt;
import com.veltera.gui.ParamElementString;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.gui.ScreenUtility;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.Page;
import org.zkoss.zul.Div;
import org.zkoss.zul.Window;

/**
 * A window of the program drawn by the ZK client: a ZK window on the program's page, its
 * controls placed by cells (a cell is as wide as a digit and as high as a line of the window's
 * font). The program's batches (sendParams) create controls, set their properties and start and
 * end an ACCEPT; the program's thread takes the page around each change (ZKEnvManager). Events
 * go back to the program through the window's Events. The window is its own RemoteContainer,
 * the controls addressed by handle.
 */
public class RemoteBaseGUIWindow implements RemoteContainer {
	private static final long serialVersionUID = 1L;

	protected final GuiFactoryImpl gf;
	protected final Events events;
	protected int clientId;
	/** The ZK window, on the program's page. */
	protected Window frame;
	/** The area the controls lie on. */
	protected Div content;
	protected final Map<Integer, RemoteBaseGUIControl> controls = new LinkedHashMap<Integer, RemoteBaseGUIControl>();
	protected LocalFontCmp font = new LocalFontCmp(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
	protected float cols = 80;
	protected float lines = 24;
	private String title = "";
	private boolean accepting;
	private int lastFocusOwnerID;
	private int labelOffset;
	private final Map<String, String> windowProperties = new java.util.HashMap<String, String>();
	private String dockInfo;

	public RemoteBaseGUIWindow(GuiFactoryImpl gf, Events events) {
		this.gf = gf;
		this.events = events;
		onPage(new Runnable() {
			public void run() {
				frame = new Window();
				frame.setBorder("normal");
				frame.setPosition("center,top");
				content = new Div();
				content.setStyle("position:relative;");
				frame.appendChild(content);
				Page page = RemoteBaseGUIWindow.this.gf.zkenvmng.getFirstPage();
				if (page != null)
					frame.setPage(page);
			}
		});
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

	public LocalFontCmp getFont() {
		return font;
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
			return new ZKLabelControl(gf);
		case ControlTypeNumbers.ENTRY_FIELD:
			return new RemoteEntryField(gf);
		case ControlTypeNumbers.PUSH_BUTTON:
			return new RemotePushButton(gf);
		case ControlTypeNumbers.CHECK_BOX:
			return new RemoteCheckBox(gf);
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
		default:
			return null;
		}
	}

	/** A batch of commands of the program (see gui.server.BaseGUIControl.display). */
	public ParamVector sendParams(final ParamVector pv) {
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
						remove(((ParamElementIntInt) pe).getValueInt());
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
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(true);
		RemoteBaseGUIControl focus = getBGC(focusId);
		if (focus != null) {
			lastFocusOwnerID = focusId;
			focus.requestFocus();
		}
	}

	private void endAccept() {
		accepting = false;
		for (RemoteBaseGUIControl c : controls.values())
			c.setActiveAccept(false);
	}

	public float getCellWidth() {
		return font.getWidth();
	}

	public float getCellHeight() {
		return font.getHeight();
	}

	public void setCellWidth(float cw) {
	}

	public void setCellHeight(float ch) {
	}

	public void setCellWidth(int hndl) {
	}

	public void setCellHeight(int hndl) {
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
				frame.detach();
			}
		});
	}

	public void add(int srvid) {
	}

	public void remove(final int srvid) {
		final RemoteBaseGUIControl rc;
		synchronized (controls) {
			rc = controls.remove(Integer.valueOf(srvid));
		}
		if (rc != null)
			onPage(new Runnable() {
				public void run() {
					rc.destroy();
				}
			});
	}

	public void close(int id, boolean forced) {
		remove(id);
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

	// RemoteContainer: the program's calls on the window and on its controls by handle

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
