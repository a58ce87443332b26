package com.veltera.gui;

import java.util.EventListener;

/**
 * Who loads the pages of a paged list box: told of each move and search in it.
 */
public interface PagedListBoxListener extends EventListener {

	public void firstItem(PagedListBoxEvent e);

	public void lastItem(PagedListBoxEvent e);

	public void prevItem(PagedListBoxEvent e);

	public void nextItem(PagedListBoxEvent e);

	public void prevPage(PagedListBoxEvent e);

	public void nextPage(PagedListBoxEvent e);

	public void search(PagedListBoxEvent e);
}
