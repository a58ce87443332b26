package com.veltera.gui.client.swing;

/**
 * The filter a tree's root keeps for the search panel: the text looked for and whether case
 * counts.
 */
public interface Filterable {
	public String getFilterString();

	public boolean isFilterCaseSensitive();
}
