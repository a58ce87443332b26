package com.veltera.gui.client.swing;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node whose children, while the root filters its items, are only those that match the
 * root's filter text or hold a match. The methods of TreeNode give that shown view; the ones
 * taking a boolean give the shown view (true) or all children (false).
 */
public abstract class FilterableTreeViewNode extends DefaultMutableTreeNode {
	/** The root of the tree the node is in, set when the node is added. */
	protected FilterableTreeViewNode root;
	protected boolean expanded;

	public FilterableTreeViewNode() {
		super();
	}

	/** Whether node matches reg (lower case when the match ignores case). */
	protected abstract boolean accept(FilterableTreeViewNode node, String reg, boolean ignoreCase);

	/** The filter text as accept takes it, or null while the root filters nothing. */
	String getActiveFilter() {
		if (root instanceof TreeViewRootNode) {
			TreeViewRootNode r = (TreeViewRootNode) root;
			String f = r.getFilterString();
			if (r.isFilterItems() && f != null && f.length() > 0) {
				return r.isFilterCaseSensitive() ? f : f.toLowerCase();
			}
		}
		return null;
	}

	/** Whether the node matches the filter or holds a node that does. */
	boolean isShown(String filter) {
		if (accept(this, filter, ((Filterable) root).isFilterCaseSensitive())) {
			return true;
		}
		for (int i = 0; i < super.getChildCount(); i++) {
			if (((FilterableTreeViewNode) super.getChildAt(i)).isShown(filter)) {
				return true;
			}
		}
		return false;
	}

	private Vector<TreeNode> shownChildren(String filter) {
		Vector<TreeNode> v = new Vector<TreeNode>();
		for (int i = 0; i < super.getChildCount(); i++) {
			FilterableTreeViewNode c = (FilterableTreeViewNode) super.getChildAt(i);
			if (c.isShown(filter)) {
				v.add(c);
			}
		}
		return v;
	}

	public Enumeration<TreeNode> children(boolean filtered) {
		String f = filtered ? getActiveFilter() : null;
		return f == null ? super.children() : shownChildren(f).elements();
	}

	public int getChildCount(boolean filtered) {
		String f = filtered ? getActiveFilter() : null;
		return f == null ? super.getChildCount() : shownChildren(f).size();
	}


	/** The node's place among the children, -1 when it is not one of them (or not shown). */
	public int getIndex(TreeNode node, boolean filtered) {
		String f = filtered ? getActiveFilter() : null;
		return f != null ? shownChildren(f).indexOf(node) : children == null ? -1 : children.indexOf(node);
	}

	public Enumeration<TreeNode> children() {
		return children(true);
	}

	public int getChildCount() {
		return getChildCount(true);
	}

	public TreeNode getChildAt(int index) {
		String f = getActiveFilter();
		return f == null ? super.getChildAt(index) : shownChildren(f).elementAt(index);
	}

	public int getIndex(TreeNode node) {
		return getIndex(node, true);
	}

	/* the changes of the children count all of them, shown or not */
	public void add(MutableTreeNode newChild) {
		if (newChild != null && newChild.getParent() == this) {
			insert(newChild, getChildCount(false) - 1);
		}
		else {
			insert(newChild, getChildCount(false));
		}
	}

	public void remove(int childIndex) {
		MutableTreeNode child = (MutableTreeNode) children.elementAt(childIndex);
		children.removeElementAt(childIndex);
		child.setParent(null);
	}

	public void remove(MutableTreeNode aChild) {
		if (aChild == null || aChild.getParent() != this) {
			throw new IllegalArgumentException("argument is not a child");
		}
		remove(getIndex(aChild, false));
	}

	public void removeAllChildren() {
		for (int i = getChildCount(false) - 1; i >= 0; i--) {
			remove(i);
		}
	}

	public void insert(MutableTreeNode newChild, int childIndex) {
		super.insert(newChild, childIndex);
		((FilterableTreeViewNode) newChild).setRoot(root);
	}

	private void setRoot(FilterableTreeViewNode r) {
		root = r;
		for (int i = 0; i < super.getChildCount(); i++) {
			((FilterableTreeViewNode) super.getChildAt(i)).setRoot(r);
		}
	}

	/** The nodes under this one that match the filter text, in the order they are shown. */
	void addMatchNodes(String filter, boolean caseSensitive, Vector<TreeNode> v) {
		for (int i = 0; i < super.getChildCount(); i++) {
			FilterableTreeViewNode c = (FilterableTreeViewNode) super.getChildAt(i);
			if (accept(c, filter, caseSensitive)) {
				v.add(c);
			}
			c.addMatchNodes(filter, caseSensitive, v);
		}
	}
}
