/*
 * Applies menu commands sent by the server on the ZK client. sendParamsBody walks a vector of
 * ParamElementMenu entries and, by each entry's type code, creates, changes, shows, attaches or
 * destroys a RemoteMenu. New menus are registered in the client's id table through
 * gf.getClient().setId, and their server id is mapped to that client id in mapSrvClId, so later
 * entries find the menu through getClientId(serverId). Most edits to an existing menu run between
 * enableDesktop and disableDesktop on the menu's parent window. The other window methods inherited
 * from RemoteBaseGUIWindow are overridden with empty bodies or constant results.
 */
package com.veltera.gui.client.zk;

import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.ParamVector;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;

public class MenuManager extends RemoteBaseGUIWindow {
	public final String rcsid = "$Id: MenuManager.java 23875 2017-05-31 07:41:29Z developer1 $";

	/**
	 * Construct MenuManager.
	 *
	 */
	public MenuManager(GuiFactoryImpl gf){
		super(gf);
	}
	
	/**
	 * Returns null unless a type 2028 entry names a window that is not in the client table; then
	 * it returns a vector holding that entry. Entries whose type matches no case are skipped
	 * without effect.
	 */
	public ParamVector sendParamsBody(ParamVector paramCS){ 
		ParamVector Return = null;
		// Each element is cast to ParamElementMenu, so the vector must hold only that type; a null
		// element ends the loop and the entries after it are not processed.
		for (Enumeration e = paramCS.elements(); e.hasMoreElements();){
			// b is reset for every element; the cases that set it to true fall through into their
			// partner case, so one body serves both values, e.g. type 6 calls check(id, true) and
			// type 7 calls check(id, false).
			boolean b = false;
			ParamElementMenu pem = (ParamElementMenu)e.nextElement();
			if (pem==null) break;
			RemoteDisplayWindow pWnd = null;

			RemoteMenu rmenu;
			switch (pem.getType()){
			case 2 :
			case 21 :
				// destroy the menu
				int clientId = getClientId(pem.getServerId()); 
				rmenu = (RemoteMenu)gf.getClient().getId(clientId);  
				if (rmenu != null){
					pWnd = rmenu.getParentWindow();
					// The menu is destroyed only when it has a parent window and that window's
					// enableDesktop returns true; a menu with no parent window is not destroyed
					// here.
					if (pWnd != null && pWnd.enableDesktop()) {
						rmenu.destroy(); 
						if (pWnd != null) pWnd.disableDesktop();
					}
				}
				// The client id is removed from the client table and from mapSrvClId even when the
				// menu was not found or not destroyed, so later entries with this server id no
				// longer resolve to it.
				gf.getClient().delId(clientId);
				mapSrvClId.delClientId(new Integer(clientId));
				break;
			case 4 :
				b = true;
			// Type 4 arrives here with b true and type 3 with b false; b becomes the last argument
			// of addMenu.
			case 3 :
				// add a menu item
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					// The submenu's server id is turned into a client id through the same
					// getClientId mapping as the menu's own id.
					rmenu.addMenu(pem.getMenuPosition(), 
						pem.getMenuFlags(),
						pem.getMenuText(), 
						pem.getMenuId(), 
						getClientId(pem.getSubmenuServerId()),b);
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 5 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					// The item is chosen by the entry's menu id, not by its position.
					rmenu.delete(pem.getMenuId());
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 6 :
				b = true;
			case 7 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					rmenu.check(pem.getMenuId(), b);
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 8 :
				b = true;
			// Type 8 reaches setEnabled with true and type 9 with false.
			case 9 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					rmenu.setEnabled(b, pem.getMenuId());
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 10 :
				// attach the menu to a window
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));  
				// The parent window id is used directly as a client-table key, unlike menu ids,
				// which first go through getClientId.
				pWnd = (RemoteDisplayWindow)gf.getClient().getId(pem.getParentWindowId());
				// The menu is attached only when the window exists and its enableDesktop returns
				// true; rmenu is passed as looked up, even if that lookup gave null.
				if (pWnd != null && pWnd.enableDesktop()) {
					pWnd.setMenu(rmenu);
					pWnd.disableDesktop();
				}
				break;
			case 13 :
				b = true;
			// Type 13 calls setBlock(true) and type 14 calls setBlock(false).
			case 14 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					rmenu.setBlock(b);
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 17 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if(rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if(pWnd != null) pWnd.enableDesktop();
					// release runs inside the parent window's enableDesktop and disableDesktop
					// pair, like the other edits.
					rmenu.release();
					if(pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 1 :
				// create a menu bar
				rmenu = new RemoteMenu(gf,0);
				// setId returns the new client id; recording it against the server id is what lets
				// every later entry for this menu find it.
				clientId = gf.getClient().setId(rmenu);
				mapSrvClId.put(new Integer(pem.getServerId()), new Integer(clientId));
				break;
			case 26 :
				// create a popup menu
				rmenu = new RemoteMenu(gf,2);		
				clientId = gf.getClient().setId(rmenu);
				mapSrvClId.put(new Integer(pem.getServerId()), new Integer(clientId));
				break;
			case 27 :
				// show the popup menu
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if (rmenu != null) {
					// The popup is bound to the window id from the entry before it is shown at the
					// entry's coordinates, and no desktop bracketing is done.
					rmenu.setParentWindow(pem.getParentWindowId());
					rmenu.showPopup(pem.getXCoordinate(), pem.getYCoordinate());
				}
				break;
			case 28 :
			// Types 28 and 29 run the same body, passing the entry's image id, bitmap number and
			// bitmap width.
			case 29 :
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if (rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if (pWnd != null) pWnd.enableDesktop();
					rmenu.setBitmap(pem.getMenuId(),pem.getImageId(),
							pem.getBitmapNumber(),pem.getBitmapWidth());
					if (pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 30 :
				// remove the bitmap
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if (rmenu != null) {
					pWnd = rmenu.getParentWindow();
					if (pWnd != null) pWnd.enableDesktop();
					// Passing -1 for image id, bitmap number and width is how this case clears the
					// item's bitmap.
					rmenu.setBitmap(pem.getMenuId(),-1,-1,-1);
					if (pWnd != null) pWnd.disableDesktop();
				}
				break;
			case 31:
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId())); 
				if (rmenu != null) {
					// ensureVisible is called without enabling or disabling the parent window.
					rmenu.ensureVisible(pem.getMenuId());
				}
				break;
			case 2028:
				// set the popup menu of a window, or hand the element back if the window is unknown
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				// The id must name a RemoteBaseGUIWindow when present, since the result is cast to
				// that type.
				RemoteBaseGUIWindow rbgw = (RemoteBaseGUIWindow)gf.getClient().getId(pem.getParentWindowId()); 
				if (rbgw != null) {
					// A menu not on the client has no parent window; the window gets no popup menu.
					pWnd = rmenu != null ? rmenu.getParentWindow() : null;
					if (pWnd != null) pWnd.enableDesktop();
					rbgw.setPopupMenu(rmenu);
					if (pWnd != null) pWnd.disableDesktop();
				} else {
					// Return is created anew here, so it holds only this entry, and the caller
					// receives it instead of null.
					Return = new ParamVector();
					Return.add(pem);
				}
				break;
			}

		}
		return Return;
	}
	
	/**
	 * These add overloads and every method below have empty bodies or return null, 0 or false, so
	 * this manager takes no part in window layout, colours, fonts, titles or visibility.
	 */
	public void add(int controlID, RemoteBaseGUIControl uponCtrl) {}
	public void add(int controlID, int index, RemoteBaseGUIControl uponCtrl) {}
	
	public void destroy() {
	}
	public Color getBackground() {
		return null;
	}

	public int getBackgroundIdx() {
		return 0;
	}

	public Rectangle getBounds() {
		return null;
	}
	
	public Rectangle getMainBounds() {
		return null;
	}
	
	public boolean getBoxed() {
		return false;
	}
	
	public int getCellHeight() {
		return 0;
	}

	public int getCellWidth() {
		return 0;
	}
	
	public float getCellHeightF() {
		return 0;
	}

	public float getCellWidthF() {
		return 0;
	}
	
	public int getFont() {
		return 0;
	}

	public Color getForeground() {
		return null;
	}

	public int getForegroundIdx() {
		return 0;
	}

	public Insets getInsets() {
		return null;
	}

	public String getTitle() {
		return null;
	}

	public boolean getWrap() {
		return false;
	}

	public boolean isGraphical() {
		return false;
	}
	
	public boolean isMainApplicationWindow() {
		return false;
	}
	
	public void remove(int controlID) {
	}
	public void remove(int controlID, boolean wait) {
	}
	
	public void setActiveWindow(boolean b) {
	}

	public void setAutoResize(boolean f) {
	}

	public void setBackground(int r, int b, int g) {
	}

	public void setBackgroundIdx(int idx) {
	}

	public void setCellHeight(float ch) {
	}

	public void setCellWidth(float cw) {
	}

	public void setDefaultLocation(int ownerWindowID) {
	}

	public void setFont(int fontId) {
	}

	public void setForeground(int r, int b, int g) {
	}

	public void setForegroundIdx(int idx) {
	}
	public void setLocation(int x, int y) {
	}
	public void setMaxLines(int maxLines) {
	}
	public void setMaxSize(int maxSize) {
	}

	public void setMenu(int menuID) {
	}

	public void setMinLines(int minLines) {
		}
	public void setMinSize(int minSize) {
	}
	
	public void setPopupArea() {
		}
	
	public void setResizable(boolean r) {
	}

	public void setScroll(boolean s) {
	}
	public void setSize(float width, float height) {
		
	}
	public void setTitlePosition(int t) {
	}
	public void setVisible(boolean b) {
	}
	public void setEnabled(boolean b) {
	}
	
	public void setWithSystemMenu(boolean b) {	
	}
	
	public void toFront() {
	}
	
	public void setStyle(int s) {
		
	}
	
	public void unsetStyle(int s) {
		
	}
	
	public void setAction(float cv) {
		
	}
	
	public void setTitleBar(boolean b) {
		
	}
	
	public void paramsetLocation(ParamElementWindowLocation pwl){
		
	}
	
	public void removeMnemonic(RemoteBaseGUIControl comp) {
		
	}
	
	public void addMnemonic(char c, RemoteBaseGUIControl comp) {
		
	}
 
	public void setTitle(String t) {
	}

	public int setFont(String name, int style, int size) {
		return 0;
	}

	public void setCellWidth(String fontName, int fontStyle, int fontSize) {
	}

	public void setCellHeight(String fontName, int fontStyle, int fontSize) {
	}
	
	public boolean isInitialized() {
		return false;
	}
	
	/**
	 * Responses sent to this manager are ignored.
	 */
	public void handleResponse(int event, RemoteRecordAccept rra) {
		
	}
}
