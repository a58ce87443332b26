package com.veltera.gui.client.swing;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * The model of a tree whose nodes filter their children by the root's filter text (see
 * FilterableTreeViewNode).
 */
public class FilterableTreeViewModel extends DefaultTreeModel {

	public FilterableTreeViewModel(TreeNode root) {
		super(root);
	}

	/** The nodes that match the root's filter text, in the order they are shown; null without one. */
	public Vector getMatchNodes() {
		Object r = getRoot();
		if (!(r instanceof Filterable)) {
			return null;
		}
		Filterable f = (Filterable) r;
		String s = f.getFilterString();
		if (s == null || s.length() == 0) {
			return null;
		}
		Vector<TreeNode> v = new Vector<TreeNode>();
		((FilterableTreeViewNode) r).addMatchNodes(f.isFilterCaseSensitive() ? s : s.toLowerCase(),
				f.isFilterCaseSensitive(), v);
		return v;
	}
}
