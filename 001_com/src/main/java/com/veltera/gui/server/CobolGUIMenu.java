/*
 * Server-side menu that turns its operations into ParamElementMenu commands. It queues them on the
 * shared parameter window of the default ServerMenuManager, and flushes that queue to the client
 * when the menu can reach a window or is a visible tray menu. Menus form a tree through the
 * children vector and parentControl, which serves window lookup, findMenu and recursive
 * destruction. Construction registers a server id with the environment and queues a creation
 * command. Destruction queues a destroy command, frees that id and detaches a displayed menu bar.
 */
package com.veltera.gui.server;

import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.RemoteRecordAccept;
import com.veltera.rts.FileImage;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IObjectVar;
import com.veltera.rts.VelteraSystem;
import com.veltera.rts.UserHandles;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class CobolGUIMenu extends BaseGUIControl {
	private int type;
	private int id;
	/**
	 * Submenus attached through addMenu, in insertion order; cleared by intdestroy and walked by
	 * findMenu and intdestroyMenuRecur.
	 */
	private Vector<CobolGUIMenu> children = new Vector();
	private boolean isMenuBar;
	/**
	 * Set only by destroy(), not by intdestroy; once true, sendParam drops every command.
	 */
	private boolean isDestroyed;
	/**
	 * Lets sendParam flush commands for a tray menu (type 3) that has no window.
	 */
	private boolean isTrayMenuVisible;

	public CobolGUIMenu(CobolGUIEnvironment statusEnv, int type) {
		// Zero position and size with height -1 are passed as the scroll indexes of the creation
		// command.
		this(statusEnv, type, 0, 0, 0, -1);
	}

	public CobolGUIMenu(CobolGUIEnvironment statusEnv, int type, int x, int y, int width, int height) {
		super("", null, statusEnv);
		this.type = type;
		this.isEventGenerator = true;
		this.controlPeerServerId = statusEnv.setServerId(this);
		ParamElementMenu pe = null;
		// Types 0, 2 and 4 pick a plain, popup or hamburger creation command; any other type
		// builds none here.
		switch(type) {
		case 0:
			pe = ParamElementMenu.New(this.controlPeerServerId);
			break;
		case 2:
			pe = ParamElementMenu.NewPopup(this.controlPeerServerId);
			break;
		case 4:
			pe = ParamElementMenu.NewHamburger(this.controlPeerServerId);
			break;
		}

		if (pe != null) {
			pe.setScrollIndexes(x, y, width, height);
		}

		// Only queued, not sent; it reaches the client with the next flush of the shared queue.
		ServerMenuManager.getDefault().getParamCSWindow().addElement(pe);
	}

	public CobolGUIMenu(CobolGUIEnvironment statusEnv, String stringText, int x, int y, ICobolVar imageVar,
						int stringFontId, int stringTextColor) {
		super("", null, statusEnv);
		// Type 3 marks a tray menu, whose commands sendParam flushes only after
		// setTrayMenuVisible(true).
		this.type = 3;
		this.isEventGenerator = true;
		this.controlPeerServerId = statusEnv.setServerId(this);
		// Stays -1 when no image variable is given or it does not resolve to a FileImage.
		int imageId = -1;
		FileImage file;
		if (imageVar != null && (file = getFileImage(imageVar)) != null) {
			imageId = file.getImageId();
		}

		ParamElementMenu pe = ParamElementMenu.NewTray(this.controlPeerServerId, stringText, x, y, imageId,
													   stringFontId, stringTextColor);
		ServerMenuManager.getDefault().getParamCSWindow().addElement(pe);
	}

	protected void componentDisplayProp() throws IOException {
	}

	protected void initialize() {
	}

	protected String componentsetProp(int propName, String[] propValue, boolean releaseParam) {
		return null;
	}

	protected String componentsetProp(int propName, ICobolVar propValue, int releaseParam, boolean strAsBoolean) {
		return null;
	}

	protected void componentsetStyle(String style) throws IOException {
	}

	public int fireevent(RemoteRecordAccept event) {
		return 0;
	}

	public void delete(int position) {
		ParamElementMenu pe = ParamElementMenu.Delete(this.controlPeerServerId, position);
		this.sendParam(pe);
	}

	/**
	 * Queues the command, refreshes the owning window and flushes the shared queue, so commands
	 * queued earlier by other menus go out with it.
	 */
	private void sendParam(ParamElementMenu pe) {
		if (!this.isDestroyed) {
			ServerMenuManager smm = ServerMenuManager.getDefault();
			smm.getParamCSWindow().addElement(pe);
			DisplayWindow theWin = this.parentWindow;

			// walk up the menu chain until a menu attached to a window is found
			for(CobolGUIMenu cm = this; theWin == null && cm != null; cm = (CobolGUIMenu) cm.parentControl) {
				theWin = cm.parentWindow;
			}

			if (theWin != null && this.statusEnv != null) {
				this.statusEnv.refreshWin(theWin);
			}

			// With no window and no visible tray, the command stays queued until some later flush.
			if (theWin != null || this.type == 3 && this.isTrayMenuVisible) {
				smm.sendParams(smm.getParamCSWindow());
			}

		}
	}

	public void check(int position, boolean toDo) {
		ParamElementMenu pe = null;
		if (toDo) {
			pe = ParamElementMenu.Check(this.controlPeerServerId, position);
		} else {
			pe = ParamElementMenu.Uncheck(this.controlPeerServerId, position);
		}

		this.sendParam(pe);
	}

	public boolean isSelfAct() {
		return false;
	}

	public void setParentWindow(DisplayWindow win) {
		this.parentWindow = win;
	}

	public void release() {
		ParamElementMenu pe = ParamElementMenu.Release(this.controlPeerServerId);
		this.sendParam(pe);
	}

	/**
	 * Sends the popup command directly instead of through sendParam; for non-popup types it only
	 * records the window.
	 */
	public void showPopup(DisplayWindow win, int x, int y) {
		this.setParentWindow(win);
		if (this.type == 2) {
			ServerMenuManager smm = ServerMenuManager.getDefault();
			ParamElementMenu pe = ParamElementMenu.Popup(this.controlPeerServerId, win.getTheObjectId(), x, y);
			smm.getParamCSWindow().addElement(pe);
			smm.sendParams(smm.getParamCSWindow());
		}

	}

	/**
	 * True only while this menu is the current menu bar of its parent window.
	 */
	public boolean isDisplayed() {
		return this.parentWindow != null && this == this.parentWindow.getMenuBar();
	}

	/**
	 * isDestroyed is set first so sendParam calls made during or after teardown are ignored.
	 */
	public void destroy() {
		this.isDestroyed = true;
		this.intdestroy(true);
	}

	public void setTrayMenuVisible(boolean isTrayMenuVisible) {
		this.isTrayMenuVisible = isTrayMenuVisible;
	}

	public void intdestroy(boolean alsoFromServer) {
		// Null when no manager exists for this thread; then no client commands are queued or sent.
		ServerMenuManager smm = (ServerMenuManager) VelteraSystem.getIfExists(ServerMenuManager.class,
																			  Thread.currentThread());
		if (this.isMenuBar) {
			if (this.isDisplayed()) {
				// With alsoFromServer, the window clears the bar itself. Otherwise Show(-1,
				// window) is queued to hide it on the client, and the bar is reset and detached
				// locally.
				if (alsoFromServer) {
					this.parentWindow.setMenuBar((CobolGUIMenu) null);
				} else {
					if (smm != null) {
						ServerMenuManager.getDefault().getParamCSWindow()
								.addElement(ParamElementMenu.Show(-1, this.parentWindow.getTheObjectId()));
					}

					CobolGUIMenu old = this.parentWindow.getMenuBar();
					this.parentWindow.resetMenuBar();
					old.setParentWindow((DisplayWindow) null);
					old.setMenuBar(false);
				}
			}

			this.isMenuBar = false;
		}

		// Children are only forgotten here; intdestroyMenuRecur destroys them before their parent.
		this.children.clear();
		if (smm != null) {
			ServerMenuManager.getDefault().getParamCSWindow().addElement(ParamElementMenu.Destroy(this.controlPeerServerId));
			// Without alsoFromServer the destroy command stays queued, so destroyMenuRecur can
			// flush the whole tree once.
			if (alsoFromServer) {
				ServerMenuManager.getDefault().sendParams(ServerMenuManager.getDefault().getParamCSWindow());
			}
		}

		if (this.statusEnv != null) {
			this.statusEnv.delServerId(this.getControlPeerServerId());
		}

		this.isTrayMenuVisible = false;
		super.destroy();
	}

	public void addMenu(int position, int type, String name, int idx, CobolGUIMenu child, boolean useChange) {
		this.addMenu(position, type, name, idx, child, useChange, "");
	}

	/**
	 * A child gets idx as its id and this menu as parentControl, which findMenu and sendParam rely
	 * on; childId is -1 for an item without submenu. useChange sends Change, which carries no
	 * options.
	 */
	public void addMenu(int position, int type, String name, int idx, CobolGUIMenu child, boolean useChange,
						String options) {
		int childId = -1;
		if (child != null) {
			childId = child.getControlPeerServerId();
			child.id = idx;
			this.children.addElement(child);
			child.parentControl = this;
		}

		ParamElementMenu pe;
		if (useChange) {
			pe = ParamElementMenu.Change(this.controlPeerServerId, position, type, name, idx, childId);
		} else {
			pe = ParamElementMenu.Add(this.controlPeerServerId, position, type, name, idx, childId, options);
		}

		this.sendParam(pe);
	}

	void setMenuBar(boolean val) {
		this.isMenuBar = val;
	}

	/**
	 * Depth-first search returning this menu or the first match among children in insertion order,
	 * else null. id is 0 until addMenu sets it, so findMenu(0) on a root menu returns that root.
	 */
	public CobolGUIMenu findMenu(int idx) {
		if (this.id == idx) {
			return this;
		} else {
			CobolGUIMenu ret = null;
			Enumeration<CobolGUIMenu> e = this.children.elements();

			while(e.hasMoreElements()) {
				CobolGUIMenu menu = e.nextElement();
				if ((ret = menu.findMenu(idx)) != null) {
					break;
				}
			}

			return ret;
		}
	}

	public int getType() {
		return this.type;
	}

	protected int getExceptionValue() {
		return 0;
	}

	protected int getTerminationValue() {
		return 0;
	}

	public void setEnabled(boolean enable, int idx) {
		ParamElementMenu pe = null;
		if (enable) {
			pe = ParamElementMenu.Enable(this.controlPeerServerId, idx);
		} else {
			pe = ParamElementMenu.Disable(this.controlPeerServerId, idx);
		}

		this.sendParam(pe);
	}

	protected String[] getStyleName(long style) {
		return null;
	}

	protected String getPropName(int propEnumVal) {
		return "";
	}

	public void setBlock(boolean block) {
		ParamElementMenu pe = null;
		if (block) {
			pe = ParamElementMenu.Block(this.controlPeerServerId);
		} else {
			pe = ParamElementMenu.Unblock(this.controlPeerServerId);
		}

		this.sendParam(pe);
	}

	/**
	 * Object variables resolve through getOId, numeric ones as a user handle; any other variable,
	 * or a result that is not a FileImage, gives null.
	 */
	private static FileImage getFileImage(ICobolVar imageVar) {
		FileImage ret = null;
		Object image = null;
		if (imageVar instanceof IObjectVar) {
			image = imageVar.getOId();
		} else if (imageVar instanceof INumericVar) {
			image = UserHandles.getId(imageVar.toint());
		}

		if (image instanceof FileImage) {
			ret = (FileImage) image;
		}

		return ret;
	}

	public void setBitmap(int position, ICobolVar imageVar, int width, int height) {
		ParamElementMenu pe;
		// A null variable or one that resolves to no image removes the bitmap at position instead.
		if (imageVar != null) {
			FileImage file = getFileImage(imageVar);
			if (file != null) {
				pe = ParamElementMenu.AddBitmap(this.controlPeerServerId, position, file.getImageId(), width, height);
			} else {
				pe = ParamElementMenu.DeleteBitmap(this.controlPeerServerId, position);
			}
		} else {
			pe = ParamElementMenu.DeleteBitmap(this.controlPeerServerId, position);
		}

		this.sendParam(pe);
	}

	public int type() {
		return 5;
	}

	/**
	 * Returns a snapshot array, so the recursive destroy can walk children while intdestroy clears
	 * the vector.
	 */
	public CobolGUIMenu[] getChildren() {
		CobolGUIMenu[] ms = new CobolGUIMenu[this.children.size()];
		this.children.toArray(ms);
		return ms;
	}

	public void destroyMenuRecur() {
		this.intdestroyMenuRecur();
		// One flush sends every destroy command queued by the recursion.
		if (VelteraSystem.getIfExists(ServerMenuManager.class, Thread.currentThread()) != null) {
			ServerMenuManager.getDefault().sendParams(ServerMenuManager.getDefault().getParamCSWindow());
		}

	}

	private void intdestroyMenuRecur() {
		// Post-order: each child tree is destroyed before this menu. Handles are freed only when a
		// UserHandles registry exists for the thread.
		CobolGUIMenu[] children = this.getChildren();

		for(int i = 0; i < children.length; ++i) {
			children[i].intdestroyMenuRecur();
		}

		this.intdestroy(false);
		if (VelteraSystem.getIfExists(UserHandles.class, Thread.currentThread()) != null) {
			UserHandles.free(this);
		}

	}

	public void ensureVisible(int position) {
		ParamElementMenu pe = ParamElementMenu.EnsureVisible(this.controlPeerServerId, position);
		this.sendParam(pe);
	}
}
