package com.veltera.gui;


import java.awt.Insets;
import java.awt.Rectangle;
import java.io.IOException;

/**
 * Window as the server sees it on the client: every call is passed to the window registered under
 * the object id.
 */
public interface RemoteContainer extends PicobolRemoteObject {

	public void add(int controlID) throws IOException;
	public void destroy() throws IOException;
	public Rectangle getBounds() throws IOException;
	public float getCellHeight() throws IOException;
	public float getCellWidth() throws IOException;
	public Insets getInsets() throws IOException;
	public boolean isMainApplicationWindow() throws IOException;
	public void remove(int controlID) throws IOException;
	public void close(int controlID, boolean nodisplay) throws IOException;
	public void setActiveWindow(boolean b) throws IOException;
	public void setAutoResize(boolean f) throws IOException;
	public void setCellHeight(float ch) throws IOException;
	public void setCellWidth(float cw) throws IOException;
	public void setDefaultLocation(int ownerWindowID) throws IOException;
	public void setFont(int fontId) throws IOException;
	public void setLocation(int x, int y) throws IOException;
	public void setMaxLines(int maxLines) throws IOException;
	public void setMaxSize(int maxSize) throws IOException;
	public void setMinLines(int minLines) throws IOException;
	public void setMinSize(int minSize) throws IOException;
	public void setPopupArea() throws IOException;
	public void setResizable(boolean r) throws IOException;
	public void setSize(float cols, float lines) throws IOException;
	public void setTitle(String t) throws IOException;
	public void setScreenSize(int size) throws IOException;
	public void setTitlePosition(int t) throws IOException;
	public void setVisible(boolean b) throws IOException;
	public void setWithSystemMenu(boolean b) throws IOException;
	public void toFront() throws IOException;
	public void setModal(boolean m) throws IOException;
	public void setCellHeight(int hndl) throws IOException;
	public void setCellWidth(int hndl) throws IOException;
	public Rectangle getMainBounds() throws IOException;
	public void setForegroundIdx(int idx) throws IOException;
	public void setBackgroundIdx(int idx) throws IOException;
	public void setEnabled(boolean b) throws IOException;
	public void setAction(float cv) throws IOException;
	public void setTitleBar(boolean b) throws IOException;
	public void startTimer(long hSeconds) throws IOException;
	public void requestFocus() throws IOException;
	public void setLabelOffset(int offs) throws IOException;
	public boolean isEnabled() throws IOException;
	public void setIcon(int imageId) throws IOException;
	public void setToolTipText(String ttt) throws IOException;
	public void clearFocusOwner() throws IOException;
	public ParamVector sendParams(ParamVector param) throws IOException;
	public void display(String str, boolean eol) throws IOException;
	public void controlrequestFocus(int srvid, int lastfocusid) throws IOException;
	public void controlrestoreFocus(int srvid, int lastfocusid) throws IOException;
	public String controlsetValue(int srvid, String val) throws IOException;
	public String controlgetValue(int srvid) throws IOException;
	public String controlgetProp(int srvid, int key) throws IOException;
	public String controlsetProp(int srvid, String key, String value, int len) throws IOException;
	public String controlgetTitle(int srvid) throws IOException;
	public void controlsetElementAt(int srvid, int idx) throws IOException;
	public void controlsetElementAt(int srvid, int[] idxs) throws IOException;
	public void controldestroyControlEditor(int srvid, int ceid) throws IOException;
	public float controlgetLine(int srvid) throws IOException;
	public float controlgetColumn(int srvid) throws IOException;
	public float controlgetSizes(int srvid) throws IOException;
	public float controlgetLines(int srvid) throws IOException;
	public int getControl(int rowpix, int colpix) throws IOException;
	public int setProperty(int srvid, String propName, Object propVal) throws IOException;
	public Object callMethod(int srvid, String methodName, String signature, Object[] parameters) throws IOException;
	public Object getProperty(int srvid, String propName) throws IOException;
	public String acceptFromScreen(int line, int col, int size) throws IOException;
	public String attrFromScreen(int line, int col, int size) throws IOException;
	public void writeToScreen(int line, int col, int size, String chr, String attr) throws IOException;
	/**
	 * SCROLL of a DISPLAY: the lines of the character screen move up (flg 0) or down (flg 1) by
	 * line lines, from column col (from 1) on. A client with no character screen ignores it.
	 */
	default public void componentsetScroll(int flg, int col, int line) throws IOException {}
	public void throwVetoException(int srvid, String excName, Object[] excArgs) throws IOException;
	public void setLayoutManager(String type, String defaults) throws IOException;
	public void unsetLayoutManager() throws IOException;
	public int getLastFocusOwnerID() throws IOException;
	public void setDockInfo(String t) throws IOException;
	public String getDockInfo() throws IOException;
	public void setWindowProperty(String propName, String propValue) throws IOException;
	public String getWindowProperty(String propName) throws IOException;

	/**
	 * Only clients with search panels keep these settings; the others ignore them.
	 */
	default public void setSearchPanelSetting(int idx, short component, boolean enabled) throws IOException {}

	default public boolean[] getSearchPanelSettings(int idx) throws IOException { return null; }
}
