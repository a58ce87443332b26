package com.veltera.gui.client.zk;

import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.client.ClientRemoteObject;

import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * A window of the ZK client as the program holds it: every call goes to the window registered
 * under the object id. Once the window is gone, setters do
 * nothing and getters give null, 0, false or "".
 */
public class RemoteContainerImpl extends ClientRemoteObject implements RemoteContainer {
	private static final long serialVersionUID = 1L;

	private final GuiFactoryImpl gf;

	public RemoteContainerImpl(GuiFactoryImpl gf, int id) throws IOException {
		this.gf = gf;
		theObject = id;
	}

	private RemoteBaseGUIWindow get() {
		Object o = gf.getClient().getId(theObject);
		return o instanceof RemoteBaseGUIWindow ? (RemoteBaseGUIWindow) o : null;
	}

	/** A call on the window. */
	private interface Call<T> {
		T run(RemoteBaseGUIWindow w) throws IOException;
	}

	private <T> T on(T none, Call<T> c) throws IOException {
		RemoteBaseGUIWindow w = get();
		return w != null ? c.run(w) : none;
	}

	/**
	 * A call that changes the page, with the page's desktop taken (the window's other calls
	 * take it themselves where they change the page, or keep what they are told).
	 */
	private <T> T onPage(T none, Call<T> c) throws IOException {
		RemoteBaseGUIWindow w = get();
		if (w == null)
			return none;
		boolean taken = w.enableDesktop();
		try {
			return c.run(w);
		} finally {
			if (taken)
				w.disableDesktop();
		}
	}

	public void add(final int controlID) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.add(controlID);
				return null;
			}
		});
	}

	public void destroy() throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.destroy();
				return null;
			}
		});
		gf.getClient().delId(theObject);
	}

	public Rectangle getBounds() throws IOException {
		return on(null, new Call<Rectangle>() {
			public Rectangle run(RemoteBaseGUIWindow w) throws IOException {
				return w.getBounds();
			}
		});
	}

	public float getCellHeight() throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return (float) w.getCellHeight();
			}
		});
	}

	public float getCellWidth() throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return (float) w.getCellWidth();
			}
		});
	}

	public Insets getInsets() throws IOException {
		return on(null, new Call<Insets>() {
			public Insets run(RemoteBaseGUIWindow w) throws IOException {
				return w.getInsets();
			}
		});
	}

	public boolean isMainApplicationWindow() throws IOException {
		return on(Boolean.FALSE, new Call<Boolean>() {
			public Boolean run(RemoteBaseGUIWindow w) throws IOException {
				return w.isMainApplicationWindow();
			}
		});
	}

	public void remove(final int controlID) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.remove(controlID);
				return null;
			}
		});
	}

	public void close(final int controlID, final boolean nodisplay) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.close(controlID, nodisplay);
				return null;
			}
		});
	}

	public void setActiveWindow(final boolean b) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setActiveWindow(b);
				return null;
			}
		});
	}

	public void setAutoResize(final boolean f) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setAutoResize(f);
				return null;
			}
		});
	}

	public void setCellHeight(final float ch) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setCellHeight(ch);
				return null;
			}
		});
	}

	public void setCellWidth(final float cw) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setCellWidth(cw);
				return null;
			}
		});
	}

	public void setDefaultLocation(final int ownerWindowID) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setDefaultLocation(ownerWindowID);
				return null;
			}
		});
	}

	public void setFont(final int fontId) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setFont(fontId);
				return null;
			}
		});
	}

	public void setLocation(final int x, final int y) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setLocation(x, y);
				return null;
			}
		});
	}

	public void setMaxLines(final int maxLines) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setMaxLines(maxLines);
				return null;
			}
		});
	}

	public void setMaxSize(final int maxSize) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setMaxSize(maxSize);
				return null;
			}
		});
	}

	public void setMinLines(final int minLines) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setMinLines(minLines);
				return null;
			}
		});
	}

	public void setMinSize(final int minSize) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setMinSize(minSize);
				return null;
			}
		});
	}

	public void setPopupArea() throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setPopupArea();
				return null;
			}
		});
	}

	public void setResizable(final boolean r) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setResizable(r);
				return null;
			}
		});
	}

	public void setSize(final float cols, final float lines) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setSize(cols, lines);
				return null;
			}
		});
	}

	public void setTitle(final String t) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setTitle(t);
				return null;
			}
		});
	}

	public void setScreenSize(final int size) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setScreenSize(size);
				return null;
			}
		});
	}

	public void setTitlePosition(final int t) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setTitlePosition(t);
				return null;
			}
		});
	}

	public void setVisible(final boolean b) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setVisible(b);
				return null;
			}
		});
	}

	public void setWithSystemMenu(final boolean b) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setWithSystemMenu(b);
				return null;
			}
		});
	}

	public void toFront() throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.toFront();
				return null;
			}
		});
	}

	public void setModal(final boolean m) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setModal(m);
				return null;
			}
		});
	}

	/** Cells as high as the font of that handle. */
	public void setCellHeight(final int hndl) throws IOException {
		final Object f = gf.getClient().getId(hndl);
		if (!(f instanceof LocalFontCmp))
			return;
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setCellHeight(((LocalFontCmp) f).getHeight());
				return null;
			}
		});
	}

	/** Cells as wide as the font of that handle. */
	public void setCellWidth(final int hndl) throws IOException {
		final Object f = gf.getClient().getId(hndl);
		if (!(f instanceof LocalFontCmp))
			return;
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setCellWidth(((LocalFontCmp) f).getWidth());
				return null;
			}
		});
	}

	public Rectangle getMainBounds() throws IOException {
		return on(null, new Call<Rectangle>() {
			public Rectangle run(RemoteBaseGUIWindow w) throws IOException {
				return w.getMainBounds();
			}
		});
	}

	public void setForegroundIdx(final int idx) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setForegroundIdx(idx);
				return null;
			}
		});
	}

	public void setBackgroundIdx(final int idx) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setBackgroundIdx(idx);
				return null;
			}
		});
	}

	public void setEnabled(final boolean b) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setEnabled(b);
				return null;
			}
		});
	}

	public void setAction(final float cv) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setAction(cv);
				return null;
			}
		});
	}

	public void setTitleBar(final boolean b) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setTitleBar(b);
				return null;
			}
		});
	}

	public void startTimer(final long hSeconds) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.startTimer(hSeconds);
				return null;
			}
		});
	}

	public void requestFocus() throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.requestFocus();
				return null;
			}
		});
	}

	public void setLabelOffset(final int offs) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setLabelOffset(offs);
				return null;
			}
		});
	}

	public boolean isEnabled() throws IOException {
		return on(Boolean.FALSE, new Call<Boolean>() {
			public Boolean run(RemoteBaseGUIWindow w) throws IOException {
				return w.isEnabled();
			}
		});
	}

	public void setIcon(final int imageId) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setIcon(imageId);
				return null;
			}
		});
	}

	public void setToolTipText(final String ttt) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setToolTipText(ttt);
				return null;
			}
		});
	}

	public void clearFocusOwner() throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.clearFocusOwner();
				return null;
			}
		});
	}

	public ParamVector sendParams(final ParamVector param) throws IOException {
		return on(null, new Call<ParamVector>() {
			public ParamVector run(RemoteBaseGUIWindow w) throws IOException {
				return w.sendParams(param);
			}
		});
	}

	public void display(final String str, final boolean eol) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.display(str, eol);
				return null;
			}
		});
	}

	public void controlrequestFocus(final int srvid, final int lastfocusid) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.controlrequestFocus(srvid, lastfocusid);
				return null;
			}
		});
	}

	public void controlrestoreFocus(final int srvid, final int lastfocusid) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.controlrestoreFocus(srvid, lastfocusid);
				return null;
			}
		});
	}

	public String controlsetValue(final int srvid, final String val) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlsetValue(srvid, val);
			}
		});
	}

	public String controlgetValue(final int srvid) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetValue(srvid);
			}
		});
	}

	public String controlgetProp(final int srvid, final int key) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetProp(srvid, key);
			}
		});
	}

	public String controlsetProp(final int srvid, final String key, final String value, final int len) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlsetProp(srvid, key, value, len);
			}
		});
	}

	public String controlgetTitle(final int srvid) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetTitle(srvid);
			}
		});
	}

	public void controlsetElementAt(final int srvid, final int idx) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.controlsetElementAt(srvid, idx);
				return null;
			}
		});
	}

	public void controlsetElementAt(final int srvid, final int[] idxs) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.controlsetElementAt(srvid, idxs);
				return null;
			}
		});
	}

	public void controldestroyControlEditor(final int srvid, final int ceid) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.controldestroyControlEditor(srvid, ceid);
				return null;
			}
		});
	}

	public float controlgetLine(final int srvid) throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetLine(srvid);
			}
		});
	}

	public float controlgetColumn(final int srvid) throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetColumn(srvid);
			}
		});
	}

	public float controlgetSizes(final int srvid) throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetSizes(srvid);
			}
		});
	}

	public float controlgetLines(final int srvid) throws IOException {
		return on(Float.valueOf(0), new Call<Float>() {
			public Float run(RemoteBaseGUIWindow w) throws IOException {
				return w.controlgetLines(srvid);
			}
		});
	}

	public int getControl(final int rowpix, final int colpix) throws IOException {
		return on(Integer.valueOf(0), new Call<Integer>() {
			public Integer run(RemoteBaseGUIWindow w) throws IOException {
				return w.getControl(rowpix, colpix);
			}
		});
	}

	public int setProperty(final int srvid, final String propName, final Object propVal) throws IOException {
		return on(Integer.valueOf(0), new Call<Integer>() {
			public Integer run(RemoteBaseGUIWindow w) throws IOException {
				return w.setProperty(srvid, propName, propVal);
			}
		});
	}

	public Object callMethod(final int srvid, final String methodName, final String signature, final Object[] parameters) throws IOException {
		return on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				return w.callMethod(srvid, methodName, signature, parameters);
			}
		});
	}

	public Object getProperty(final int srvid, final String propName) throws IOException {
		return on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				return w.getProperty(srvid, propName);
			}
		});
	}

	public String acceptFromScreen(final int line, final int col, final int size) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.acceptFromScreen(line, col, size);
			}
		});
	}

	public String attrFromScreen(final int line, final int col, final int size) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.attrFromScreen(line, col, size);
			}
		});
	}

	public void writeToScreen(final int line, final int col, final int size, final String chr, final String attr) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.writeToScreen(line, col, size, chr, attr);
				return null;
			}
		});
	}

	public void throwVetoException(final int srvid, final String excName, final Object[] excArgs) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.throwVetoException(srvid, excName, excArgs);
				return null;
			}
		});
	}

	public void setLayoutManager(final String type, final String defaults) throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setLayoutManager(type, defaults);
				return null;
			}
		});
	}

	public void unsetLayoutManager() throws IOException {
		onPage(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.unsetLayoutManager();
				return null;
			}
		});
	}

	public int getLastFocusOwnerID() throws IOException {
		return on(Integer.valueOf(0), new Call<Integer>() {
			public Integer run(RemoteBaseGUIWindow w) throws IOException {
				return w.getLastFocusOwnerID();
			}
		});
	}

	public void setDockInfo(final String t) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setDockInfo(t);
				return null;
			}
		});
	}

	public String getDockInfo() throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.getDockInfo();
			}
		});
	}

	public void setWindowProperty(final String propName, final String propValue) throws IOException {
		on(null, new Call<Object>() {
			public Object run(RemoteBaseGUIWindow w) throws IOException {
				w.setWindowProperty(propName, propValue);
				return null;
			}
		});
	}

	public String getWindowProperty(final String propName) throws IOException {
		return on("", new Call<String>() {
			public String run(RemoteBaseGUIWindow w) throws IOException {
				return w.getWindowProperty(propName);
			}
		});
	}
}
