/*
 * Client-side proxy for a remote container. It resolves the inherited server handle theObject
 * through the client's id registry to a RemoteBaseGUIWindow and forwards each container call to
 * that window. Every method looks the window up again through get(). When the handle maps to
 * nothing, or to something that is not a window, setters do nothing and getters return a fixed
 * default: null, 0, false, "" or -1 depending on the method. The control-prefixed methods go one
 * step further: they find a control inside the window by its server id through getBGC and act on
 * that control. destroy() unregisters the handle and drops the factory, so it must be the last
 * call made on an instance.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamVector;
import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteContainer;
import com.veltera.gui.client.ClientRemoteObject;
import com.veltera.gui.client.LocalFontCmp;

import java.io.IOException;

public class RemoteContainerImpl extends ClientRemoteObject implements RemoteContainer {
	private static final long serialVersionUID = 54635465346357L;

	/**
	 * Factory whose client owns the id registry that get() and the font-handle overloads consult;
	 * it is set only by the one-argument constructor and is cleared by destroy().
	 */
	private GuiFactoryImpl gf;
    public RemoteContainerImpl() throws IOException {}

    public RemoteContainerImpl(GuiFactoryImpl gf) throws IOException {
        this.gf = gf;
    }

    /**
     * Looks up theObject in the client registry on every call, with no caching, so a window
     * registered or removed later is seen by the next call. It returns null both when the id has
     * no entry and when the entry is another kind of object, and each caller treats that null as
     * "skip the call".
     */
    private RemoteBaseGUIWindow get() {
        Object o = null;
        return (o = gf.getClient().getId(theObject)) != null && o instanceof RemoteBaseGUIWindow
                ? (RemoteBaseGUIWindow) o
                : null;
    }

    @Override
	public void add(int controlID) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.add(controlID);
        }
    }

    /**
     * The window is destroyed first, while its handle is still registered. Only then is the
     * registry entry removed, the handle zeroed and the factory dropped. Any later call reaches
     * get(), which dereferences gf, so nothing may be called after this.
     */
    @Override
	public void destroy() throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.destroy();
        }
        gf.getClient().delId(theObject);
        theObject = 0;
        gf = null;
    }

    /**
     * Returns null rather than an empty rectangle when no window is resolved, so callers must test
     * for null.
     */
    @Override
	public java.awt.Rectangle getBounds() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getBounds():null;
    }

    /**
     * Returns 0 when no window is resolved; the same 0 default applies to getCellWidth below.
     */
    @Override
	public float getCellHeight() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getCellHeight():0;
    }

    @Override
	public float getCellWidth() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getCellWidth():0;
    }

    @Override
	public java.awt.Insets getInsets() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getInsets():null;
    }

    /**
     * Returns false when no window is resolved, so a missing window is reported as "not the main
     * window".
     */
    @Override
	public boolean isMainApplicationWindow() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.isMainApplicationWindow():false;
    }

    @Override
	public void remove(int controlID) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.remove(controlID);
        }
    }

    @Override
	public void close(int controlID, boolean nodisplay) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.close(controlID, nodisplay);
        }
    }

    @Override
	public void setActiveWindow(boolean b) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setActiveWindow(b);
        }
    }

    @Override
	public void setAutoResize(boolean f) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setAutoResize(f);
        }
    }

    @Override
	public void setCellHeight(float ch) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setCellHeight(ch);
        }
    }

    @Override
	public void setCellWidth(float cw) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setCellWidth(cw);
        }
    }

    @Override
	public void setDefaultLocation(int ownerWindowID) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setDefaultLocation(ownerWindowID);
        }
    }

    @Override
	public void setFont(int fontId) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setFont(fontId);
        }
    }

    @Override
	public void setLocation(int x, int y) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setLocation(x, y);
        }
    }

    @Override
	public void setMaxLines(int maxLines) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setMaxLines(maxLines);
        }
    }

    @Override
	public void setMaxSize(int maxSize) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setMaxSize(maxSize);
        }
    }

    @Override
	public void setMinLines(int minLines) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setMinLines(minLines);
        }
    }

    @Override
	public void setMinSize(int minSize) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setMinSize(minSize);
        }
    }

    @Override
	public void setPopupArea() throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setPopupArea();
        }
    }

    @Override
	public void setResizable(boolean r) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setResizable(r);
        }
    }

    /**
     * The parameters are final so that the anonymous Runnable can capture them.
     */
    @Override
	public void setSize(final float cols, final float lines) throws IOException {
        // The lookup happens here on the calling thread, and only the resize is passed to onEdt.
        // The Runnable holds this resolved window, so it acts on that window even if the registry
        // changes before it runs.
        final RemoteBaseGUIWindow w = get();
        if (w != null) {
            // on the event thread, so that no layout of the frame runs between its packs
            RemoteBaseGUIWindow.onEdt(new Runnable() {
                public void run() {
                    w.setSize(cols, lines);
                }
            });
        }
    }

    @Override
	public void setTitle(String t) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setTitle(t);
        }
    }

    @Override
	public void setScreenSize(int size) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setScreenSize(size);
        }
    }

    @Override
	public void setTitlePosition(int t) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setTitlePosition(t);
        }
    }

    @Override
	public void setVisible(boolean b) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setVisible(b);
        }
    }

    @Override
	public void setWithSystemMenu(boolean b) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setWithSystemMenu(b);
        }
    }

    @Override
	public void toFront() throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.toFront();
        }
    }

    @Override
	public void setModal(boolean m) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setModal(m);
        }
    }

    /**
     * Overload taking a font handle instead of a size. The handle is resolved in the same client
     * registry and cast to LocalFontCmp, and that font's height becomes the cell height. The
     * handle must name a registered LocalFontCmp; any other entry fails the cast, and a missing
     * entry fails on the dereference. The window is checked first, so the font is looked up only
     * when a window exists.
     */
    @Override
	public void setCellHeight(int hndl) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setCellHeight(((LocalFontCmp) gf.getClient().getId(hndl)).getHeight());
        }
    }

    /**
     * Width counterpart of the font-handle overload above, with the same requirement that hndl
     * names a registered LocalFontCmp.
     */
    @Override
	public void setCellWidth(int hndl) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setCellWidth(((LocalFontCmp) gf.getClient().getId(hndl)).getWidth());
        }
    }

    /**
     * Returns null when no window is resolved, like getBounds.
     */
    @Override
	public java.awt.Rectangle getMainBounds() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getMainBounds():null;
    }

    @Override
	public void setForegroundIdx(int idx) throws IOException {
        RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
            w.setForegroundIdx(idx);
        }
    }

    @Override
	public void setBackgroundIdx(int idx) throws IOException {
        RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
            w.setBackgroundIdx(idx);
        }
    }

    @Override
	public void setEnabled(boolean b) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setEnabled(b);
        }
    }

    @Override
	public void setAction(float cv) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setAction(cv);
        }
    }

    @Override
	public void setTitleBar(boolean b) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setTitleBar(b);
        }
    }

    @Override
	public void startTimer(long hSeconds) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.startTimer(hSeconds);
        }
    }

    @Override
	public void requestFocus() throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.requestFocus();
        }
    }

    /**
     * Accepts the call and does nothing, so this container ignores label offsets.
     */
    @Override
	public void setLabelOffset(int offs) throws IOException {}

    /**
     * A container without a resolved window reports itself as disabled.
     */
    @Override
	public boolean isEnabled() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.isEnabled():false;
    }

    @Override
	public void setIcon(int imageId) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setIcon(imageId);
        }
    }

    /**
     * No-op: the container keeps no tooltip of its own.
     */
    @Override
	public void setToolTipText(String ttt) throws IOException {}

    @Override
	public void clearFocusOwner() throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.clearFocusOwner();
        }
    }

    /**
     * Returns whatever the window answers, or null when no window is resolved; the null is
     * separate from any reply the window itself gives.
     */
    @Override
	public ParamVector sendParams(ParamVector param) throws IOException {
        ParamVector Return = null;
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            Return = w.sendParams(param);
        }
        return Return;
    }

    @Override
	public void display(String str, boolean eol) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.display(str, eol);
        }
    }

    /**
     * Needs both the window and the control with server id srvid. lastfocusid is a server id too,
     * so the window translates it to its client id before it is passed on.
     */
    @Override
	public void controlrequestFocus(int srvid, int lastfocusid) throws IOException {
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            b.requestFocus(w.getClientId(lastfocusid));
        }
    }

    /**
     * Same lookup as controlrequestFocus; the extra true argument tells the control that this
     * request restores earlier focus.
     */
    @Override
	public void controlrestoreFocus(int srvid, int lastfocusid) throws IOException {
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            b.requestFocus(w.getClientId(lastfocusid), true);
        }
    }

    /**
     * Returns null when the window or control is missing. The getters that follow return "" in
     * that case, so callers must handle both defaults.
     */
    @Override
	public String controlsetValue(int srvid, String val) throws IOException {
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        return (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) ? b
                .setValue(val) : null;
    }

    /**
     * The "" default also covers a missing control, so an empty value and an absent control look
     * the same to the caller.
     */
    @Override
	public String controlgetValue(int srvid) throws IOException {
        String Return = "";
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getValue();
        }
        return Return;
    }

    /**
     * Besides window and control, this also needs the control to have a component, and returns ""
     * otherwise. The key is passed through as the numeric id the caller already holds.
     */
    @Override
	public String controlgetProp(int srvid, int key) throws IOException {
        String Return = "";
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)
                && (b.getComponent() != null)) {
            Return = b.getProp(key);
        }
        return Return;
    }

    /**
     * Unlike controlgetProp, the key arrives as a name. ParamsValues.getParamValue turns it into
     * the numeric parameter id before it reaches the control. len is passed through unchanged, and
     * the default result is "".
     */
    @Override
	public String controlsetProp(int srvid, String key, String value, int len) throws IOException {
        String Return = "";
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.setProp(ParamsValues.getParamValue(key), value, len);
        }
        return Return;
    }

    @Override
	public String controlgetTitle(int srvid) throws IOException {
        String Return = "";
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getTitle();
        }
        return Return;
    }

    /**
     * Selects a single element by index; the call is made only when the control has a component.
     */
    @Override
	public void controlsetElementAt(int srvid, int idx) throws IOException {
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)
                && (b.getComponent() != null)) {
            b.setElementAt(idx);
        }
    }

    /**
     * Multi-index overload of the selection call, with the same three-step guard.
     */
    @Override
	public void controlsetElementAt(int srvid, int[] idxs) throws IOException {
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)
                && (b.getComponent() != null)) {
            b.setElementAt(idxs);
        }
    }

    /**
     * No-op for this container; no control editor is looked up or destroyed.
     */
    @Override
	public void controldestroyControlEditor(int srvid, int ceid) throws IOException {}

    /**
     * Returns 0 when the window or control is missing, as do the column, sizes and lines queries
     * below, so 0 cannot tell a missing control from a real zero position.
     */
    @Override
	public float controlgetLine(int srvid) throws IOException {
        float Return = 0;
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getLinePos();
        }
        return Return;
    }

    @Override
	public float controlgetColumn(int srvid) throws IOException {
        float Return = 0;
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getColumnPos();
        }
        return Return;
    }

    @Override
	public float controlgetSizes(int srvid) throws IOException {
        float Return = 0;
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getSizes();
        }
        return Return;
    }

    @Override
	public float controlgetLines(int srvid) throws IOException {
        float Return = 0;
        RemoteBaseGUIWindow w = null;
        RemoteBaseGUIControl b = null;
        if (((w = get()) != null) && ((b = w.getBGC(srvid)) != null)) {
            Return = b.getLines();
        }
        return Return;
    }

    /**
     * Asks the window which control lies at the given pixel position. -1 means no window was
     * resolved; for the window's own "no control" answer, see getControl on the window.
     */
    @Override
	public int getControl(int rowpix, int colpix) throws IOException {
        int Return = -1;
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            Return = w.getControl(rowpix, colpix);
        }
        return Return;
    }

    /**
     * Recognises only the name "_debug_window_enabled", and only on a RemoteDisplayWindow. srvid
     * is ignored. For example, with Boolean.TRUE on a display window this returns 0; on any other
     * window, or with any other name, it returns -1. propName is compared first, so it must not be
     * null. propVal is cast to Boolean, so it must be a non-null Boolean when the name matches.
     */
    @Override
	public int setProperty(int srvid, String propName, Object propVal) throws IOException {
        int Return = -1;
        RemoteBaseGUIWindow w = null;
        if (propName.equals("_debug_window_enabled") &&	
        	(w = get()) != null && w instanceof RemoteDisplayWindow) {
    		((RemoteDisplayWindow)w).debugSetEnabled((Boolean) propVal);
    		Return = 0;
        }
        return Return;
    }

    /**
     * Always returns null without consulting the window; getProperty below does the same.
     */
    @Override
	public Object callMethod(int srvid, String methodName, String signature, Object[] parameters) throws IOException { return null;}
    @Override
	public Object getProperty(int srvid, String propName) throws IOException {return null;}

    /**
     * Reads size characters at the given screen position through the window. It returns "" when no
     * window is resolved, and attrFromScreen does the same for the attributes.
     */
    @Override
	public String acceptFromScreen(int line, int col, int size) throws IOException {
        RemoteBaseGUIWindow w;
        return (w = get()) != null ? w.acceptFromScreen(line, col, size) : "";
    }

    @Override
	public String attrFromScreen(int line, int col, int size) throws IOException {
        RemoteBaseGUIWindow w;
        return (w = get()) != null ? w.attrFromScreen(line, col, size) : "";
    }

    /**
     * chr and attr are passed to the window unchanged, together with the position and size.
     */
    @Override
	public void writeToScreen(int line, int col, int size, String chr, String attr)
            throws IOException {
        RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
            w.writeToScreen(line, col, size, chr, attr);
        }
    }

    /**
     * The flag, column and line go straight to the window; nothing happens when no window is
     * resolved.
     */
    @Override
	public void componentsetScroll(int flg, int col, int line) throws IOException {
        RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
            w.componentsetScroll(flg, col, line);
        }
    }

    /**
     * No-op: no veto exception is thrown for this container.
     */
    @Override
	public void throwVetoException(int srvid, String excName, Object[] excArgs) throws IOException {}

    /**
     * type and defaults are passed to the window as given; unsetLayoutManager below undoes this
     * through the same lookup.
     */
    @Override
	public void setLayoutManager(String type, String defaults) throws IOException {
    	RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
        	w.setLayoutManager(type, defaults);
        }
    }

    @Override
	public void unsetLayoutManager() throws IOException {
    	RemoteBaseGUIWindow w;
        if ((w = get()) != null) {
            w.unsetLayoutManager();
        }
    }

    /**
     * Returns 0 when no window is resolved, so 0 doubles as "no focus owner known".
     */
    @Override
    public int getLastFocusOwnerID() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null ? w.getLastFocusOwnerID() : 0;
    }

    /**
     * Dock information is stored on the window as a plain string; getDockInfo reads it back, or
     * returns null when no window is resolved.
     */
    @Override
	public void setDockInfo(String t) throws IOException {
        RemoteBaseGUIWindow w = null;
        if ((w = get()) != null) {
            w.setDockInfo(t);
        }
    }

    @Override
	public String getDockInfo() throws IOException {
        RemoteBaseGUIWindow w = null;
        return (w = get()) != null?w.getDockInfo():null;
    }

	/**
	 * Accepts window properties and discards them; getWindowProperty below always answers null,
	 * whatever was set.
	 */
	@Override
	public void setWindowProperty(String propName, String propValue)
			throws IOException {
	}

	@Override
	public String getWindowProperty(String propName) throws IOException {
		return null;
	}
}
