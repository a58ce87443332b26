package com.veltera.gui.client.swing;

/**
 * The model of a tree view: its nodes under a TreeViewRootNode.
 */
public class IsTreeViewModel extends MassUpdateTreeModel {

	public IsTreeViewModel(TreeViewNode root) {
		super(root);
	}
}
