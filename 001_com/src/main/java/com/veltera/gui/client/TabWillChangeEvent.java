package com.veltera.gui.client;

import java.util.EventObject;

/**
 * The tab a tab control is about to select, counted from 0.
 */
public class TabWillChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int tabIndex;

	public TabWillChangeEvent(Object source, int tabIndex) {
		super(source);
		this.tabIndex = tabIndex;
	}

	public int getTabIndex() {
		return tabIndex;
	}
}
