package com.veltera.gui.client.swing;

import com.veltera.gui.RemoteRecordAccept;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

/**
 * A menu of the program (W$MENU, C$MBAR) as the Swing client holds it: its items, each with the
 * id the program gave it, and the sub-menus hung on them. A menu made the menu bar of a window is
 * drawn there; choosing an item sends the program an exception whose value is the item's id.
 */
public class RemoteMenu {

	/** 0 menu bar, 2 pop-up, 4 hamburger. */
	private final int type;
	private final GuiFactoryImpl gf;
	private final List<Entry> entries = new ArrayList<Entry>();
	/** The window whose menu bar this is, or that shows it as a pop-up. */
	private RemoteBaseGUIWindow parentWindow;
	/** The menu whose item holds this one as its sub-menu. */
	private RemoteMenu parentMenu;
	private boolean block;
	private boolean released;
	private boolean altDownPressed;

	private static class Entry {
		int id;
		String text;
		int flags;
		RemoteMenu submenu;
		boolean enabled = true;
		boolean checked;
		/** What is shown beside the item: its key. */
		String options;
	}

	public RemoteMenu(GuiFactoryImpl gf, int type) {
		this.gf = gf;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public RemoteBaseGUIWindow getParentWindow() {
		return parentWindow;
	}

	void setParentWindow(RemoteBaseGUIWindow w) {
		parentWindow = w;
	}

	/** The window the menu reaches, through the menus it hangs on. */
	private RemoteBaseGUIWindow window() {
		RemoteMenu m = this;
		while (m.parentWindow == null && m.parentMenu != null)
			m = m.parentMenu;
		return m.parentWindow;
	}

	/** Alt pressed on the bar is the program's key, not Swing's menu navigation. */
	public boolean getNavigateSwingDefault() {
		return gf.isMenubarDefaultKeyboardActionsEnabled();
	}

	public void setAltDownPressed(boolean b) {
		altDownPressed = b;
	}

	public boolean isAltDownPressed() {
		return altDownPressed;
	}

	private Entry find(int id) {
		for (Entry e : entries)
			if (e.id == id)
				return e;
		return null;
	}

	/**
	 * Adds an item (text, id, sub-menu) before the item at position (1 for the first; 0 or
	 * past the end appends), or with change set, changes the item of that id.
	 */
	public void addMenu(int position, int flags, String text, int id, RemoteMenu submenu,
			boolean change) {
		addMenu(position, flags, text, id, submenu, change, null);
	}

	/** As addMenu, with the text shown at the right of the item (its key), if any. */
	public void addMenu(int position, int flags, String text, int id, RemoteMenu submenu,
			boolean change, String options) {
		Entry e = change ? find(id) : null;
		if (e == null) {
			e = new Entry();
			if (position > 0 && position <= entries.size())
				entries.add(position - 1, e);
			else
				entries.add(e);
		}
		e.id = id;
		e.text = text;
		e.flags = flags;
		e.submenu = submenu;
		e.options = options;
		if (submenu != null)
			submenu.parentMenu = this;
		refresh();
	}

	public void delete(int id) {
		Entry e = find(id);
		if (e != null) {
			entries.remove(e);
			refresh();
		}
	}

	public void setEnabled(boolean b, int id) {
		for (Entry e : entries)
			if (id == -1 || e.id == id)
				e.enabled = b;
		refresh();
	}

	public void check(int id, boolean b) {
		Entry e = find(id);
		if (e != null) {
			e.checked = b;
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
		if (parentWindow instanceof RemoteDisplayWindow
				&& ((RemoteDisplayWindow) parentWindow).getMenu() == this)
			((RemoteDisplayWindow) parentWindow).setMenu(null);
		entries.clear();
	}

	/** Draws the menu again where it is shown. */
	private void refresh() {
		RemoteBaseGUIWindow w = window();
		if (w instanceof RemoteDisplayWindow)
			((RemoteDisplayWindow) w).menuChanged();
	}

	/** The menu bar of the menu. */
	PicobolMenuBar toMenuBar() {
		PicobolMenuBar bar = new PicobolMenuBar(this);
		fill(bar);
		return bar;
	}

	/** The pop-up of the menu last made. */
	JPopupMenu menuPopup;

	/** The pop-up of the menu. */
	JPopupMenu toPopup() {
		PicobolPopupMenu p = new PicobolPopupMenu(type == 4);
		fill(p);
		menuPopup = p;
		return p;
	}

	/** The pop-up opens at x, y of the control or window it belongs to (invoker). */
	public void firePopupMenuEvents(BaseRemoteObject invoker, int x, int y) {
		java.awt.Component c = invoker instanceof RemoteBaseGUIControl
				? ((RemoteBaseGUIControl) invoker).getGUIComponent()
				: invoker instanceof RemoteBaseGUIWindow ? ((RemoteBaseGUIWindow) invoker).getPanel() : null;
		if (invoker instanceof RemoteBaseGUIControl && parentWindow == null)
			setParentWindow(((RemoteBaseGUIControl) invoker).getParentBGW());
		if (c != null)
			toPopup().show(c, x, y);
	}

	private void fill(JComponent c) {
		for (final Entry e : entries) {
			JComponent item;
			if (e.submenu != null) {
				PicobolMenu m = new PicobolMenu(this);
				m.setText(text(e.text));
				e.submenu.fill(m);
				item = m;
			} else if (e.text == null || e.text.trim().length() == 0) {
				if (c instanceof JMenu)
					((JMenu) c).addSeparator();
				else if (c instanceof JPopupMenu)
					((JPopupMenu) c).addSeparator();
				continue;
			} else {
				PicobolMenuItem mi = new PicobolMenuItem();
				if (e.options != null && e.options.trim().length() > 0)
					mi.setText(text(e.text), e.options.trim());
				else
					mi.setText(text(e.text));
				mi.setChecked(e.checked);
				mi.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ev) {
						selected(e.id);
					}
				});
				item = mi;
			}
			item.setEnabled(e.enabled && !block && !released);
			c.add(item);
		}
	}

	/** '&' marks the mnemonic letter in the program's text: it is not shown. */
	private static String text(String s) {
		return s == null ? "" : s.trim().replace("&", "");
	}

	/** An item is chosen: the program gets an exception whose value is the item's id. */
	private void selected(int id) {
		RemoteBaseGUIWindow w = window();
		if (w != null && !block && !released)
			w.fireEvent(0, new RemoteRecordAccept(4, id, 0, false, true, false));
	}
}
