package com.veltera.gui.server;

import com.veltera.rts.ICobolVar;

/**
 * A window drawn inside the window that is current when it is displayed (DISPLAY SUBWINDOW): it
 * holds controls as any window does.
 */
public class SubWindow extends BaseGUIWindow {

	protected SubWindow() {
	}

	public SubWindow(String svarname, ICobolVar vmanager, CobolGUIEnvironment cobolEnv) {
		super(svarname, vmanager, cobolEnv);
	}

	/**
	 * DISPLAY POP-UP wcb: the first three items of the window control block (2-byte binary) are
	 * the item the sub-window's handle goes to, its lines and its columns.
	 */
	public SubWindow setWCB(ICobolVar wcb) {
		java.util.Enumeration<?> items = wcb.getChildren();
		setHandle((ICobolVar) items.nextElement());
		setLines(((ICobolVar) items.nextElement()).tofloat());
		setSize(((ICobolVar) items.nextElement()).tofloat());
		return this;
	}

	/**
	 * DISPLAY WINDOW: the sub-window opens in the window current now, at the line and column
	 * given, and becomes where later controls go; the HANDLE item gets its handle.
	 */
	public BaseGUIControl endDisplay() {
		// drawn already (DISPLAY ... UPON WINDOW TITLE): the title went to it
		if (peer != null)
			return this;
		parentWindow = statusEnv.getGlobActiveWindow();
		if (controlPeerServerId <= 0)
			controlPeerServerId = statusEnv.setServerId(this);
		com.veltera.gui.GuiFactory gf = com.veltera.gui.ScreenUtility.getGuiFactory();
		try {
			if (gf == null || parentWindow == null)
				throw new java.io.IOException("no window to open a sub-window in");
			peer = gf.getSubWindow(parentWindow.getTheObjectId());
			peer.setSize(getSizes(), Float.parseFloat(getProp("LINES").length() > 0
					? getProp("LINES") : "0"));
			// BOXED and SHADOW as the clients' sub-windows read their styles, then the title
			// (shown by a boxed one) and the place of its first cell (from 0), where it is drawn
			com.veltera.gui.ParamVector styles = new com.veltera.gui.ParamVector();
			short style = com.veltera.gui.ParamsValues.getParamValue("STYLE").shortValue();
			if (boxed)
				styles.add(new com.veltera.gui.ParamElementString(style, String.valueOf(0x17)));
			if (shadow)
				styles.add(new com.veltera.gui.ParamElementString(style, String.valueOf(0xdb)));
			if (styles.size() > 0)
				peer.sendParams(styles);
			peer.setTitlePosition(titlePosition);
			if (getProp("TITLE").length() > 0)
				peer.setTitle(getProp("TITLE"));
			// its client id after its own TITLE and LINES are read (by that id, a control's are)
			setTheObjectId(peer.getTheObjectId());
			peer.setLocation(Math.round(getAtLine()) - 1, Math.round(getAtColumn()) - 1);
			// what is under it comes back when it is closed
			peer.setPopupArea();
			peer.setVisible(true);
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
		statusEnv.setCurrentSubWindow(this);
		setHandle(this);
		return this;
	}

	/**
	 * CLOSE WINDOW: the window the sub-window is in closes it, giving back what was under it
	 * unless noDisplay; the sub-window is then destroyed.
	 */
	public void close(boolean noDisplay) {
		if (peer == null || parentWindow == null || parentWindow.getPeer() == null)
			return;
		try {
			parentWindow.getPeer().close(getTheObjectId(), noDisplay);
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
		peer = null;
	}

	/** The title of the sub-window; one drawn already shows it at once. */
	public BaseGUIControl setTitle(String title) {
		if (peer == null)
			return super.setTitle(title);
		try {
			peer.setTitle(com.veltera.gui.ScreenUtility.rightTrim(title));
		} catch (java.io.IOException e) {
			com.veltera.gui.ScreenUtility.handleIOException(e);
		}
		return this;
	}
}
