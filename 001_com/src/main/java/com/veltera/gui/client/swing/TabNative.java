package com.veltera.gui.client.swing;

import com.veltera.gui.client.TabClosableEvent;
import com.veltera.gui.client.TabClosableListener;

import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * The tabbed pane of the tab control: tabs at the top (yn0 bottom, yn1 left, yn2 right), scrolled
 * in one row when yn3. A tab drawn by TabClosableComponent tells its listeners when its close
 * icon is pressed.
 */
public class TabNative extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	protected final RemoteTab remote;
	protected final String styleTab, styleNoTab;
	private final Vector<TabClosableListener> closableListeners = new Vector<TabClosableListener>();

	public TabNative(boolean yn0, boolean yn1, boolean yn2, boolean yn3, boolean yn4, boolean yn5,
			boolean yn6, String styleTab, String styleNoTab, RemoteTab o) {
		super(yn0 ? BOTTOM : yn1 ? LEFT : yn2 ? RIGHT : TOP, yn3 ? SCROLL_TAB_LAYOUT : WRAP_TAB_LAYOUT);
		this.styleTab = styleTab;
		this.styleNoTab = styleNoTab;
		remote = o;
	}

	public void addTabClosableListener(TabClosableListener l) {
		closableListeners.add(l);
	}

	public void fireTabClosableEvent(int tabIndex) {
		TabClosableEvent e = new TabClosableEvent(this, tabIndex);
		for (TabClosableListener l : new Vector<TabClosableListener>(closableListeners))
			l.sendClosableTab(e);
	}
}
