package com.veltera.gui;

import java.util.EventObject;

/**
 * A move in a paged list box (first, last, previous or next item or page: ids 2099-2104) or a
 * search typed in it (2105, with the text searched), for the program to load the page.
 */
public class PagedListBoxEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final int id;
	private final String searchText;

	public PagedListBoxEvent(Object source, int id) {
		this(source, id, null);
	}

	public PagedListBoxEvent(Object source, int id, String searchText) {
		super(source);
		this.id = id;
		this.searchText = searchText;
	}

	public String getSearchText() {
		return searchText;
	}
}
