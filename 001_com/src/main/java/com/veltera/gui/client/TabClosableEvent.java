package com.veltera.gui.client;

import java.util.EventObject;

/**
 * Signals that a tab is to be closed
 */
public class TabClosableEvent extends EventObject {

	/**
	 * The index is fixed at construction and is not checked against the source's tabs.
	 */
	private int tabIndex;

	public TabClosableEvent(Object source, int tabIndex) {
		super(source);
		this.tabIndex = tabIndex;
	}

	/**
	 * Gets the index of the tab.
	 */
	public int getTabIndex() {
		return tabIndex;
	}
}
