package com.veltera.gui.client.swing;

import javax.swing.tree.TreeNode;

/**
 * What a tree table's own model answers in place of the tree's model (MassUpdateTreeModel): a
 * null child, a negative count or index, or null indices leave the answer to the tree's model.
 */
public interface TreeTableViewModel {
	public Object getChild(Object parent, int index);

	public int getChildCount(Object parent);

	public int getIndexOfChild(Object parent, Object child);

	public int[] nodesChanged(TreeNode parent, int[] childIndices);

	public int[] nodesWereInserted(TreeNode parent, int[] childIndices);

	public int[] nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren);

	public int getColumnCount();

	public Class getColumnClass(int column);

	public Object getValueAt(Object node, int column);

	public boolean isCellEditable(Object node, int column);
}
