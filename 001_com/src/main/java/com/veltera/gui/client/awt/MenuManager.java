/*
 * Applies batches of menu commands from the server. Menus are created as RemoteMenu objects,
 * registered in the client id table and linked to their server ids through mapSrvClId. Later
 * commands find a menu by turning the server id back into a client id. sendParamsBody is the only
 * method here that acts; every other window method does nothing or returns null, zero or false.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.ParamElementWindowLocation;
import com.veltera.gui.ParamVector;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;

public class MenuManager extends RemoteBaseGUIWindow {

	public MenuManager(GuiFactoryImpl gf) {
		super(gf);
	}

	/**
	 * Applies each menu command received from the server.
	 */
	public ParamVector sendParamsBody(ParamVector paramCS) {          
        RemoteMenu rmenu;
        RemoteDisplayWindow pWnd;
        int clientId;
        boolean flag;
        
        // Each element must be a ParamElementMenu; a null element stops the rest of the batch.
        Enumeration params = paramCS.elements();
        while (params.hasMoreElements()) {
        	// Reset for each element, so a flag set by one command never reaches the next. In each
        	// paired case, the first code sets it to true and falls into the second, which then
        	// acts with true; the second code alone acts with false.
        	flag = false;
            ParamElementMenu pem = (ParamElementMenu) params.nextElement();
            if(pem == null) break;
            
            switch (pem.getType()) {
            // MANAGE MENUS
            case 1: // create menu
    			// Menu kind 0 is used here, and 2 for drop menus in case 26.
    			rmenu = new RemoteMenu(gf, 0);
        		clientId = gf.getClient().setId(rmenu);
        		// The server id maps to the new client id; every later command depends on this
        		// entry.
        		mapSrvClId.put( new Integer( pem.getServerId() ),new Integer( clientId ));
                break;
            // Code 21 is handled the same as destroy.
            case 21:
            case 2: // destroy menu
            	clientId = getClientId(pem.getServerId());                 
            	rmenu = (RemoteMenu)gf.getClient().getId(clientId);
            	if(rmenu!=null) {
            		rmenu.destroy();
            	}
                // The id is removed from both the client table and the map even when no menu was
                // found.
                gf.getClient().delId(clientId);
                mapSrvClId.delClientId(new Integer(clientId));
                break; 
            // Falls through on purpose: change item runs the add-item code with flag set to true.
            case 4: // change item
            	flag = true;
            case 3: // add item
            	// The submenu's server id is also turned into a client id before being passed on.
            	rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
                if (rmenu!=null) {
					rmenu.addMenu(
						pem.getMenuPosition(),
						pem.getMenuFlags(),
						pem.getMenuText(),
						pem.getMenuId(),
						getClientId(pem.getSubmenuServerId()),
						flag);
                }
                break; 
            case 10: // attach menu to window
            	rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
                // The parent window id is used directly as a client id, unlike the menu's server
                // id. The menu is attached even if the lookup returned null.
                pWnd = (RemoteDisplayWindow)gf.getClient().getId(pem.getParentWindowId());
                if (pWnd != null) {
                    pWnd.setMenu(rmenu);
                }                                                              
                break;            
            // MANAGE MENUHANDLES
            case 8: // enable item
                // Enable (8) gives setEnabled(true); disable (9) alone gives false.
                flag = true;
            case 9: // disable item
            	rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
                if (rmenu!=null) {
					rmenu.setEnabled(flag, pem.getMenuId());
                }
                break;
            case 6: // check item
				// Check (6) gives check(id, true); uncheck (7) alone gives false.
				flag = true;
            case 7: // uncheck item
            	rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
                if (rmenu!=null) {
					rmenu.check(pem.getMenuId(),flag);
                }
                break;
            case 5: // delete item
            	rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
                if (rmenu!=null) {
					rmenu.delete(pem.getMenuId());
                }
                break;  
            case 26: // create drop menu
            	// Same registration as case 1, with menu kind 2.
            	rmenu = new RemoteMenu(gf, 2);
        		clientId = gf.getClient().setId(rmenu);
        		mapSrvClId.put( new Integer( pem.getServerId() ),new Integer( clientId ));
                break;  
			case 17: // release
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if (rmenu!=null) {
					rmenu.release();
				}
                break;  
            case 13: // set block
				// Set block (13) gives setBlock(true); unset block (14) alone gives false.
				flag = true;
            case 14: // unset block
				rmenu = (RemoteMenu)gf.getClient().getId(getClientId(pem.getServerId()));
				if (rmenu!=null) {
					rmenu.setBlock(flag);
				}
				break;				
			}            											
        }
		// No reply is sent back for menu commands.
		return null;
	}

	public void add(int controlID) {
	}

	public void add(int item, int index) {
	}

	public void destroy() {
	}

	/**
	 * Callers get null instead of a colour, since this manager has no visible window state.
	 */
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

	/**
	 * Returns null, not an empty Insets.
	 */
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

	public void remove(int controlID,boolean flag) {
	}

	public void setActiveWindow(boolean f) {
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

	public void setDefaultLocation(int windowID) {
	}

	public void setFont(int fontId) {
	}

	public void setForeground(int r, int b, int g) {
	}

	public void setForegroundIdx(int idx) {
	}

	public void setLocation(int x, int y) {
	}

	public void setMaxLines(int len) {
	}

	public void setMaxSize(int len) {
	}

	public void setMenu(int menuHandle) {
	}

	public void setMinLines(int len) {
	}

	public void setMinSize(int len) {
	}

	public void setPopupArea() {
	}

	public void setResizable(boolean f) {
	}

	public void setScroll(boolean f) {
	}

	/**
	 * Size requests are ignored.
	 */
	public void setSize(float width, float height) {
	}

	public void setTitlePosition(int pos) {
	}

	public void setVisible(boolean visible) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void setWithSystemMenu(boolean enabled) {
	}

	public void toFront() {
	}

	public void setStyle(int style) {
	}

	public void unsetStyle(int style) {
	}

	public void setAction(float cv) {
	}

	public void setTitleBar(boolean f) {
	}	

	public void paramsetLocation(ParamElementWindowLocation location) {
	}

	public void setTitle(String title) {
	}

	/**
	 * Returns 0 without loading or registering any font.
	 */
	public int setFont(String fontName, int fontStyle, int fontSize) {
		return 0;
	}

	public void setCellWidth(String fontName, int fontStyle, int fontSize) {
	}
	public void setCellHeight(String fontName, int fontStyle, int fontSize) {
	}
}
