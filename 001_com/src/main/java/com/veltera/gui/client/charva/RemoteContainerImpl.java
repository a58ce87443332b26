package com.veltera.gui.client.charva;

import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteContainer;

import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A window of the terminal client as the program sees it: the calls the terminal draws are
 * passed to the window; the others (icons, timers, layouts ...) have no effect on a terminal.
 */
public class RemoteContainerImpl implements RemoteContainer {
	private static final long serialVersionUID = 1L;

	private final RemoteBaseGUIWindow w;

	public RemoteContainerImpl(RemoteBaseGUIWindow w) {
		this.w = w;
	}

	public void finalize() {
	}

	public void unexport() {
	}

	public int getTheObjectId() {
		return w.getId();
	}

	public void add(int controlID) {
		w.add(controlID, null);
	}

	public void destroy() {
		w.destroy();
	}

	public Rectangle getBounds() {
		return new Rectangle(w.getOrigin().x, w.getOrigin().y, w.cols, w.lines);
	}

	public float getCellHeight() {
		return w.getCellHeight();
	}

	public float getCellWidth() {
		return w.getCellWidth();
	}

	public Insets getInsets() {
		return new Insets(1, 1, 1, 1);
	}

	public boolean isMainApplicationWindow() {
		return false;
	}

	public void remove(int controlID) {
		w.remove(controlID);
	}

	public void close(int controlID, boolean nodisplay) {
		Object o = w.gf.getClient().getId(controlID);
		if (o instanceof RemoteSubWindow)
			((RemoteSubWindow) o).close(nodisplay);
		else
			w.remove(controlID);
	}

	public void setActiveWindow(boolean b) {
	}

	public void setAutoResize(boolean f) {
	}

	public void setCellHeight(float ch) {
	}

	public void setCellWidth(float cw) {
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
		w.setSize(cols, lines);
	}

	public void setTitle(String t) {
		w.setTitle(t);
	}

	public void setScreenSize(int size) {
	}

	public void setTitlePosition(int t) {
	}

	public void setVisible(boolean b) {
		w.setVisible(b);
	}

	public void setWithSystemMenu(boolean b) {
	}

	public void toFront() {
		w.repaint();
	}

	public void setModal(boolean m) {
	}

	public void setCellHeight(int hndl) {
	}

	public void setCellWidth(int hndl) {
	}

	public Rectangle getMainBounds() {
		return getBounds();
	}

	public void setForegroundIdx(int idx) {
	}

	public void setBackgroundIdx(int idx) {
	}

	public void setEnabled(boolean b) {
	}

	public void setAction(float cv) {
	}

	public void setTitleBar(boolean b) {
	}

	public void startTimer(long hSeconds) {
	}

	public void requestFocus() {
		w.repaint();
	}

	public void setLabelOffset(int offs) {
	}

	public boolean isEnabled() {
		return true;
	}

	public void setIcon(int imageId) {
	}

	public void setToolTipText(String ttt) {
	}

	public void clearFocusOwner() {
	}

	public ParamVector sendParams(ParamVector param) {
		return w.sendParams(param);
	}

	public void display(String str, boolean eol) {
	}

	public void controlrequestFocus(int srvid, int lastfocusid) {
	}

	public void controlrestoreFocus(int srvid, int lastfocusid) {
	}

	public String controlsetValue(int srvid, String val) {
		return w.controlsetValue(srvid, val);
	}

	public String controlgetValue(int srvid) {
		return w.controlgetValue(srvid);
	}

	public String controlgetProp(int srvid, int key) {
		return w.controlgetProp(srvid, key);
	}

	public String controlsetProp(int srvid, String key, String value, int len) {
		return w.controlsetProp(srvid, key, value, len);
	}

	public String controlgetTitle(int srvid) {
		RemoteBaseGUIControl c = w.getBGC(srvid);
		return c != null ? c.getTitle() : "";
	}

	public void controlsetElementAt(int srvid, int idx) {
	}

	public void controlsetElementAt(int srvid, int[] idxs) {
	}

	public void controldestroyControlEditor(int srvid, int ceid) {
	}

	public float controlgetLine(int srvid) {
		RemoteBaseGUIControl c = w.getBGC(srvid);
		return c != null ? c.getLinePos() : 0;
	}

	public float controlgetColumn(int srvid) {
		RemoteBaseGUIControl c = w.getBGC(srvid);
		return c != null ? c.getColumnPos() : 0;
	}

	public float controlgetSizes(int srvid) {
		RemoteBaseGUIControl c = w.getBGC(srvid);
		return c != null ? c.getSizes() : 0;
	}

	public float controlgetLines(int srvid) {
		RemoteBaseGUIControl c = w.getBGC(srvid);
		return c != null ? c.getLines() : 0;
	}

	public int getControl(int rowpix, int colpix) {
		return 0;
	}

	public int setProperty(int srvid, String propName, Object propVal) {
		return 0;
	}

	public Object callMethod(int srvid, String methodName, String signature, Object[] parameters) {
		return null;
	}

	public Object getProperty(int srvid, String propName) {
		return null;
	}

	public String acceptFromScreen(int line, int col, int size) {
		return w.acceptFromScreen(line, col, size);
	}

	public String attrFromScreen(int line, int col, int size) {
		return w.attrFromScreen(line, col, size);
	}

	public void writeToScreen(int line, int col, int size, String chr, String attr) {
		w.writeToScreen(line, col, size, chr, attr);
	}

	public void componentsetScroll(int flg, int col, int line) {
		w.componentsetScroll(flg, col, line);
	}

	public void throwVetoException(int srvid, String excName, Object[] excArgs) {
	}

	public void setLayoutManager(String type, String defaults) {
	}

	public void unsetLayoutManager() {
	}

	public int getLastFocusOwnerID() {
		return 0;
	}

	public void setDockInfo(String t) {
	}

	public String getDockInfo() {
		return null;
	}

	public void setWindowProperty(String propName, String propValue) {
	}

	public String getWindowProperty(String propName) {
		return null;
	}
}
