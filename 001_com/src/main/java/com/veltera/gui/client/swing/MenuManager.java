package com.veltera.gui.client.swing;

import com.veltera.gui.ParamElementMenu;
import com.veltera.gui.ParamVElement;
import com.veltera.gui.ParamVector;

import java.util.HashMap;
import java.util.Map;

/**
 * The menus of the Swing client: it has no window of its own, it turns the program's menu
 * commands (ParamElementMenu, by W$MENU op-code) into calls on RemoteMenu and hangs menus on the
 * windows.
 */
public class MenuManager extends RemoteBaseGUIWindow {
	private static final long serialVersionUID = 1L;

	/** The client's menus by the program's id of them. */
	private final Map<Integer, RemoteMenu> menus = new HashMap<Integer, RemoteMenu>();

	public MenuManager(GuiFactoryImpl gf) {
		super(gf, null);
	}

	/** No window of its own. */
	public java.awt.Window getWindow() {
		return null;
	}

	RemoteMenu menu(int serverId) {
		return menus.get(Integer.valueOf(serverId));
	}

	public ParamVector sendParams(final ParamVector pv) {
		onEdt(new Runnable() {
			public void run() {
				for (ParamVElement e : pv) {
					if (!(e instanceof ParamElementMenu))
						continue;
					apply((ParamElementMenu) e);
				}
			}
		});
		return null;
	}

	private void apply(ParamElementMenu pem) {
		RemoteMenu rmenu = menu(pem.getServerId());
		boolean flag = false;
		switch (pem.getType()) {
		case 1: // new menu
		case 26: // new pop-up
		case 33: // new hamburger
			menus.put(Integer.valueOf(pem.getServerId()),
					new RemoteMenu(gf, pem.getType() == 1 ? 0 : pem.getType() == 26 ? 2 : 4));
			break;
		case 2: // destroy
			if (rmenu != null)
				rmenu.destroy();
			menus.remove(Integer.valueOf(pem.getServerId()));
			break;
		case 4: // change item
			flag = true;
		case 3: // add item
			if (rmenu != null)
				rmenu.addMenu(pem.getMenuPosition(), pem.getMenuFlags(), pem.getMenuText(),
						pem.getMenuId(), menu(pem.getSubmenuServerId()), flag, pem.getOptions());
			break;
		case 5: // delete item
			if (rmenu != null)
				rmenu.delete(pem.getMenuId());
			break;
		case 6: // check
			flag = true;
		case 7: // uncheck
			if (rmenu != null)
				rmenu.check(pem.getMenuId(), flag);
			break;
		case 8: // enable
			flag = true;
		case 9: // disable
			if (rmenu != null)
				rmenu.setEnabled(flag, pem.getMenuId());
			break;
		case 10: { // menu bar of a window (the client's id of it)
			Object w = gf.getClient().getId(pem.getParentWindowId());
			if (w instanceof RemoteDisplayWindow)
				((RemoteDisplayWindow) w).setMenu(rmenu);
			break;
		}
		case 13: // block
			flag = true;
		case 14: // unblock
			if (rmenu != null)
				rmenu.setBlock(flag);
			break;
		case 17: // release
			if (rmenu != null)
				rmenu.release();
			break;
		case 27: { // pop-up shown at x, y of a window
			Object w = gf.getClient().getId(pem.getParentWindowId());
			if (rmenu != null && w instanceof RemoteDisplayWindow)
				((RemoteDisplayWindow) w).showPopup(rmenu, pem.getXCoordinate(),
						pem.getYCoordinate());
			break;
		}
		default:
			// bitmaps, tray menus and menu parameters: not drawn by this client
			break;
		}
	}
}
