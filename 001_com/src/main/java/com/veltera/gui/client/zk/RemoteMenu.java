package com.veltera.gui.client.zk;

import com.veltera.gui.RemoteRecordAccept;

import java.util.Vector;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.event.Event;
import org.zkoss.zk.ui.event.EventListener;
import org.zkoss.zk.ui.event.Events;
import org.zkoss.zul.Menu;
import org.zkoss.zul.Menubar;
import org.zkoss.zul.Menuitem;
import org.zkoss.zul.Menupopup;
import org.zkoss.zul.Menuseparator;

/**
 * A menu of the program (W$MENU) drawn by the ZK client: its items, kept in children, become
 * the menu bar of the window it is attached to (translateToMenuBar), a menu of another menu or
 * a pop-up menu (type 2). Choosing an item ends the window's ACCEPT with the item's id as
 * exception value.
 */
public class RemoteMenu {
	protected final GuiFactoryImpl gf;
	/** 0 menu, 2 pop-up menu. */
	private final int type;
	/** The items, in their order. */
	public final Vector<Item> children = new Vector<Item>();
	/** The client id of the window the menu is attached to, -1 none. */
	private int parentWindowId = -1;
	private boolean block;
	private boolean released;
	private Menubar menuBar;
	private final Menupopup popup = new Menupopup();

	static class Item {
		int id;
		int flags;
		String text;
		/** Client id of the sub menu, -1 none. */
		int submenu;
		boolean enabled = true;
		boolean checked;
		/** The image shown beside the item (W$MENU bitmap), -1 none. */
		int imageId = -1;
	}

	public RemoteMenu(GuiFactoryImpl gf, int type) {
		this.gf = gf;
		this.type = type;
	}

	/** The window the menu is drawn in, by its client id; -1 for none. */
	public void setParentWindow(int id) {
		parentWindowId = id;
	}

	public RemoteDisplayWindow getParentWindow() {
		Object o = parentWindowId != -1 ? gf.getClient().getId(parentWindowId) : null;
		return o instanceof RemoteDisplayWindow ? (RemoteDisplayWindow) o : null;
	}

	private Item find(int id) {
		for (Item i : children)
			if (i.id == id)
				return i;
		return null;
	}

	/**
	 * An item at position (1-based; 0 last), with the sub menu of that client id (0 none); change:
	 * the item of that id takes the new text, flags and sub menu.
	 */
	public void addMenu(int position, int flags, String text, int id, int submenu, boolean change) {
		Item i = change ? find(id) : null;
		boolean add = i == null;
		if (add)
			i = new Item();
		i.id = id;
		i.flags = flags;
		i.text = text;
		i.submenu = submenu > 0 ? submenu : -1;
		if (add && position > 0 && position <= children.size())
			children.insertElementAt(i, position - 1);
		else if (add)
			children.addElement(i);
		refresh();
	}

	public void delete(int id) {
		Item i = find(id);
		if (i != null) {
			children.removeElement(i);
			refresh();
		}
	}

	public void setEnabled(boolean b, int id) {
		for (Item i : children)
			if (id == -1 || i.id == id)
				i.enabled = b;
		refresh();
	}

	public void check(int id, boolean b) {
		Item i = find(id);
		if (i != null) {
			i.checked = b;
			refresh();
		}
	}

	public void setBlock(boolean b) {
		block = b;
		refresh();
	}

	public void release() {
		released = true;
		refresh();
	}

	/** The image of that id beside the item; -1 takes it away (number, width: a strip's frame). */
	public void setBitmap(int id, int imageId, int number, int width) {
		Item i = find(id);
		if (i != null) {
			i.imageId = imageId;
			refresh();
		}
	}

	/** Menus of the page are always in view: nothing to scroll. */
	public void ensureVisible(int id) {
	}

	public void destroy() {
		RemoteDisplayWindow w = getParentWindow();
		if (w != null && menuBar != null)
			w.setMenu(null);
		children.removeAllElements();
		popup.detach();
		menuBar = null;
	}

	/** The menu on a window is drawn again as it now is. */
	private void refresh() {
		if (menuBar != null) {
			RemoteDisplayWindow w = getParentWindow();
			if (w != null)
				w.setMenu(this);
		}
	}

	/** The items become the menu bar the window shows (getMenuBar). */
	public void translateToMenuBar() {
		menuBar = new Menubar();
		fill(menuBar, this);
	}

	public Menubar getMenuBar() {
		return menuBar;
	}

	/** The pop-up component of a pop-up menu, with the items as they now are. */
	public Menupopup getMPComponent() {
		popup.getChildren().clear();
		fill(popup, this);
		return popup;
	}

	/** Shows the pop-up menu at (x, y) pixels of its window. */
	public void showPopup(int x, int y) {
		RemoteDisplayWindow w = getParentWindow();
		if (w == null || !w.enableDesktop())
			return;
		try {
			getMPComponent();
			if (popup.getParent() == null)
				w.getMainWindow().getJFrame().appendChild(popup);
			popup.open(x, y);
		} finally {
			w.disableDesktop();
		}
	}

	/** The items in m; owner, the menu on the window, takes the choice of one. */
	private void fill(Component m, RemoteMenu owner) {
		for (Item i : children) {
			Component c = toItem(i, owner);
			m.appendChild(c != null ? c : new Menuseparator());
		}
	}

	private Component toItem(final Item i, final RemoteMenu owner) {
		String t = i.text == null ? "" : i.text.trim().replace("&", "");
		Object sub = i.submenu != -1 ? gf.getClient().getId(i.submenu) : null;
		boolean on = i.enabled && !block && !released;
		if (sub instanceof RemoteMenu) {
			Menu m = new Menu(t);
			Menupopup mp = new Menupopup();
			((RemoteMenu) sub).fill(mp, owner);
			m.appendChild(mp);
			m.setDisabled(!on);
			return m;
		}
		if (t.length() == 0)
			return null;
		Menuitem mi = new Menuitem(t);
		mi.setDisabled(!on);
		if (i.checked) {
			mi.setCheckmark(true);
			mi.setChecked(true);
		}
		Object img = i.imageId > 0 ? gf.getClient().getId(i.imageId) : null;
		if (img instanceof LocalImage)
			mi.setImageContent(((LocalImage) img).getAImage());
		mi.addEventListener(Events.ON_CLICK, new EventListener<Event>() {
			public void onEvent(Event e) {
				owner.selected(i.id);
			}
		});
		return mi;
	}

	/** An item chosen: its id ends the ACCEPT of the window. */
	private void selected(int id) {
		RemoteDisplayWindow w = getParentWindow();
		if (w == null || w.getMainWindow() == null || block || released)
			return;
		w.getMainWindow().push(new CobolEventCouple(w, new RemoteRecordAccept(4, id, 0, false, true, false)));
	}
}
