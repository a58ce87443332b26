package com.veltera.gui.client.awt;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuComponent;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

/**
 * A menu of the program (W$MENU) drawn by the AWT client: its items, kept in children, become
 * a menu bar of the window it is attached to (translateToMenuBar) or a menu of another menu.
 * Choosing an item ends the window's ACCEPT with the item's id as exception value.
 */
public class RemoteMenu {

	private final GuiFactoryImpl gf;
	/** 0 menu, 2 drop menu. */
	private final int type;
	/** The items, in their order. */
	Vector<Item> children = new Vector<Item>();
	/** The client id of the window the menu is attached to, -1 none. */
	private int parentWindow = -1;
	private boolean block;
	private boolean released;
	/** What the window shows: a MenuBar, or a PicobolMenu for a sub menu. */
	private MenuComponent component;

	static class Item {
		int id;
		int flags;
		String text;
		/** Client id of the sub menu, -1 none. */
		int submenu;
		boolean enabled = true;
		boolean checked;
	}

	public RemoteMenu(GuiFactoryImpl gf, int type) {
		this.gf = gf;
		this.type = type;
	}

	public GuiFactoryImpl getGuiFactory() {
		return gf;
	}

	public int getParentWindow() {
		return parentWindow;
	}

	/** The menu and its sub menus are attached to the window (client id; -1 none). */
	public void setParentWindow(int wId) {
		parentWindow = wId;
		for (Item i : children) {
			Object sub = i.submenu != -1 ? gf.getClient().getId(i.submenu) : null;
			if (sub instanceof RemoteMenu && sub != this)
				((RemoteMenu) sub).setParentWindow(wId);
		}
	}

	public MenuComponent getComponent() {
		return component;
	}

	private Item find(int id) {
		for (Item i : children)
			if (i.id == id)
				return i;
		return null;
	}

	/**
	 * An item, with the sub menu it opens (its client id, -1 none), at position (1-based; 0
	 * last); change: the item of that id takes the new values, where there is one.
	 */
	public void addMenu(int position, int flags, String text, int id, int submenu, boolean change) {
		Item i = change ? find(id) : null;
		if (i == null) {
			i = new Item();
			if (position > 0 && position <= children.size())
				children.insertElementAt(i, position - 1);
			else
				children.addElement(i);
		}
		i.id = id;
		i.flags = flags;
		i.text = text;
		i.submenu = submenu;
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

	public void destroy() {
		RemoteDisplayWindow w = window();
		if (w != null && component instanceof MenuBar)
			w.setMenu(null);
		children.removeAllElements();
		component = null;
	}

	private RemoteDisplayWindow window() {
		Object o = gf.getClient().getId(parentWindow);
		return o instanceof RemoteDisplayWindow ? (RemoteDisplayWindow) o : null;
	}

	/** The menu on a window is drawn again as it now is. */
	private void refresh() {
		if (component instanceof MenuBar) {
			RemoteDisplayWindow w = window();
			if (w != null)
				w.setMenu(this);
		}
	}

	/** The items become the menu bar the window shows (getComponent). */
	public void translateToMenuBar() {
		MenuBar bar = new MenuBar();
		for (Item i : children) {
			MenuItem mi = toItem(i);
			if (mi instanceof Menu)
				bar.add((Menu) mi);
			else if (mi != null) {
				// a plain item on the bar is shown as a menu of its own that is chosen directly
				PicobolMenu m = new PicobolMenu(this);
				m.setLabel(mi.getLabel());
				m.add(mi);
				bar.add(m);
			}
		}
		component = bar;
	}

	private void fill(Menu m) {
		for (Item i : children) {
			MenuItem mi = toItem(i);
			if (mi == null)
				m.addSeparator();
			else
				m.add(mi);
		}
	}

	private MenuItem toItem(final Item i) {
		String t = i.text == null ? "" : i.text.trim().replace("&", "");
		MenuItem mi;
		Object sub = i.submenu != -1 ? gf.getClient().getId(i.submenu) : null;
		if (sub instanceof RemoteMenu) {
			PicobolMenu m = new PicobolMenu((RemoteMenu) sub);
			m.setLabel(t);
			((RemoteMenu) sub).parentWindow = parentWindow;
			((RemoteMenu) sub).fill(m);
			mi = m;
		} else if (t.length() == 0) {
			return null;
		} else {
			PicobolMenuItem pi = new PicobolMenuItem(t);
			pi.setOwner(this);
			pi.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selected(i.id);
				}
			});
			mi = pi;
		}
		mi.setEnabled(i.enabled && !block && !released);
		return mi;
	}

	private void selected(int id) {
		RemoteDisplayWindow w = window();
		if (w == null || block || released)
			return;
		try {
			w.sendMenuEvent(new RemoteRecordAccept(4, id, 0, false, true, false));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
