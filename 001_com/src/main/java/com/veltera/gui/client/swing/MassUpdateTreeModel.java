/*
 * Serves a Swing tree (and tree table) whose structure and column data come from an optional
 * TreeTableViewModel, and falls back to the inherited model wherever that delegate is absent or
 * declines. While the mass-update counter is non-zero, every change and reload notification is
 * swallowed, and returning it to zero triggers one full reload from the root. When notifications
 * do go out, the delegate can remap the child indices first.
 */
package com.veltera.gui.client.swing;

import com.veltera.gui.client.swing.treetable.TreeTableModelExt;

import javax.swing.tree.TreeNode;

/**
 * Support class for mass updates. This class collects the TreeModelListener methods and filters
 * them according to the mass update value.
 */
public class MassUpdateTreeModel extends FilterableTreeViewModel implements TreeTableModelExt {

	/**
	 * Only compared against zero: any non-zero value mutes notifications.
	 */
	private int massUpdate = 0;

	/**
	 * Optional delegate; when null, the inherited structure is used and a single String column is
	 * reported.
	 */
	private TreeTableViewModel treeTableModel;
	
	public MassUpdateTreeModel(TreeViewNode root) {
		super(root);
	}

	/************************** TreeModel ****************************/

	@Override
	public Object getChild(Object parent, int index) {
		Object child;
		// A null child from the delegate means it does not handle this parent, so the inherited
		// lookup answers.
		if (treeTableModel!=null && ((child = treeTableModel.getChild(parent, index))!=null))
			return child;
		return super.getChild(parent, index);
	}

	@Override
	public int getChildCount(Object parent) {
		int childCount;
		// A negative count from the delegate signals "not handled", while zero is a real answer.
		if (treeTableModel!=null && ((childCount = treeTableModel.getChildCount(parent))>=0))
			return childCount;
		return super.getChildCount(parent);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		int indexOfChild;
		if (treeTableModel!=null && ((indexOfChild = treeTableModel.getIndexOfChild(parent, child))>=0))
			return indexOfChild;
		return super.getIndexOfChild(parent, child);
	}

	/************************** TreeModelListener ****************************/
	
	@Override
	public void nodeChanged(TreeNode node) {
		if (massUpdate==0) {
			super.nodeChanged(node);
		}
	}

	@Override
	public void nodesChanged(TreeNode parent, int[] childIndices) {
		if (massUpdate==0) {
			int[] indices;
			// A null result keeps the caller's indices; otherwise the delegate's remapped indices
			// are forwarded.
			if (treeTableModel!=null && ((indices = treeTableModel.nodesChanged(parent, childIndices))!=null))
				childIndices = indices;
			super.nodesChanged(parent, childIndices);
		}
	}

	@Override
	public void nodesWereInserted(TreeNode parent, int[] childIndices) {
		if (massUpdate==0) {
			int[] indices;
			if (treeTableModel!=null && ((indices = treeTableModel.nodesWereInserted(parent, childIndices))!=null))
				childIndices = indices;
			super.nodesWereInserted(parent, childIndices);
		}
	}

	@Override
	public void nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren) {
		if (massUpdate==0) {
			int[] indices;
			if (treeTableModel!=null && ((indices = treeTableModel.nodesWereRemoved(parent, childIndices, removedChildren))!=null)) {
				// Each returned index picks an entry from the original removedChildren, so the
				// returned array needs at least as many entries; e.g. indices {1,0} with removed
				// {a,b} gives {b,a}.
				Object[] children = new Object[removedChildren.length];
				childIndices = indices;
				for (int i=0;i<children.length;i++)
					children[i] = removedChildren[indices[i]];
				removedChildren = children;
			}
			super.nodesWereRemoved(parent, childIndices, removedChildren);
		}
	}

	@Override
	public void reload() {
		if (massUpdate==0) {
			super.reload();
		}
	}

	@Override
	public void reload(TreeNode node) {
		if (massUpdate==0) {
			super.reload(node);
		}
	}

	public void setMassUpdate(int massUpdate) {
		// Only a non-zero to zero change reloads; super.reload is called and the field is assigned
		// afterwards because this.reload would still be muted by the old value.
		if (massUpdate != this.massUpdate && massUpdate == 0) {
			super.reload((TreeNode) getRoot());
		}
		this.massUpdate = massUpdate;
	}

	public int getMassUpdate() {
		return massUpdate;
	}
	
	/**************************TreeTableModel ****************************/

	@Override
	public int getColumnCount() {
		// Without a delegate the tree shows a single column.
		return treeTableModel!=null ? treeTableModel.getColumnCount() : 1;
	}

	@Override
	public String getColumnName(int column) {
		return "";
	}

	@Override
	public Class getColumnClass(int column) {
		return treeTableModel !=null ? treeTableModel.getColumnClass(column) : String.class;
	}

	@Override
	public Object getValueAt(Object node, int column) {
		if (treeTableModel != null) {
			return treeTableModel.getValueAt(node, column);
		}
		return null;
	}

	@Override
	public boolean isCellEditable(Object node, int column) {
		return treeTableModel != null ? treeTableModel.isCellEditable(node, column) : false;
	}

	@Override
	public void setValueAt(Object aValue, Object node, int column) {
		// Nothing to do
	}

	@Override
	public void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children) {
		super.fireTreeStructureChanged(source, path, childIndices, children);
	}

	/**
	 * @return the treeTableModel
	 */
	public TreeTableViewModel getTreeTableModel() {
		return treeTableModel;
	}

	/**
	 * @param treeTableModel the treeTableModel to set
	 */
	public void setTreeTableModel(TreeTableViewModel treeTableModel) {
		this.treeTableModel = treeTableModel;
	}

}
