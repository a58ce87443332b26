package com.veltera.gui.client.swing;

import com.veltera.gui.client.swing.treetable.JTreeTable;

/**
 * The table form of a tree view (the TABLE-VIEW style): a tree table whose tree column is the
 * TreeView and whose other columns are the nodes' texts.
 */
public class TreeTableView extends JTreeTable {
	private static final long serialVersionUID = 1L;

	public TreeTableView(TreeView treeView, IsTreeViewModel model) {
		super(treeView, model);
	}

	public TreeView getTree() {
		return (TreeView) tree;
	}
}
