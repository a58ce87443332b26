package com.veltera.gui.client.swing.treetable;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

/**
 * A table whose rows are the visible nodes of a tree: the column of class TreeTableModel shows
 * the tree (its renderer), the others the node's values. A click in the tree column goes to the
 * tree (as a TreeTableMouseEvent) to expand and collapse; selecting a row selects its node.
 */
public class JTreeTable extends JTable {
	private static final long serialVersionUID = 1L;

	protected TreeTableCellRenderer tree;

	public JTreeTable(TreeTableCellRenderer renderer, final TreeTableModel model) {
		tree = renderer;
		tree.setTreeTable(this);
		super.setModel(new Adapter(model));
		setDefaultRenderer(TreeTableModel.class, tree);
		setDefaultEditor(TreeTableModel.class, new TreeEditor());
		setShowGrid(false);
		getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int row = getSelectedRow();
				if (row < 0) {
					tree.clearSelection();
				} else {
					tree.setSelectionRow(row);
				}
			}
		});
		tree.setRowHeight(getRowHeight());
	}

	public TreeTableCellRenderer getTreeTableCellRenderer() {
		return tree;
	}

	public void setRootVisible(boolean b) {
		tree.setRootVisible(b);
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public void setRowHeight(int rowHeight) {
		super.setRowHeight(rowHeight);
		if (tree != null && tree.getRowHeight() != rowHeight) {
			tree.setRowHeight(rowHeight);
		}
	}

	/** The tree column is edited by handing the click to the tree. */
	private class TreeEditor extends AbstractCellEditor implements TableCellEditor {
		private static final long serialVersionUID = 1L;

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
				int row, int column) {
			return tree;
		}

		public Object getCellEditorValue() {
			return null;
		}

		public boolean isCellEditable(EventObject e) {
			if (e instanceof MouseEvent) {
				MouseEvent me = (MouseEvent) e;
				for (int c = 0; c < getColumnCount(); c++) {
					if (getColumnClass(c) == TreeTableModel.class) {
						Rectangle r = getCellRect(0, c, true);
						tree.dispatchEvent(new TreeTableMouseEvent(tree, me, me.getX() - r.x, me.getY()));
						break;
					}
				}
			}
			return false;
		}
	}

	/** The rows of the table as the tree shows its nodes now. */
	private class Adapter extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		private final TreeTableModel model;

		Adapter(TreeTableModel model) {
			this.model = model;
			tree.addTreeExpansionListener(new TreeExpansionListener() {
				public void treeExpanded(TreeExpansionEvent event) {
					fireTableDataChanged();
				}

				public void treeCollapsed(TreeExpansionEvent event) {
					fireTableDataChanged();
				}
			});
			model.addTreeModelListener(new TreeModelListener() {
				public void treeNodesChanged(TreeModelEvent e) {
					fireTableDataChanged();
				}

				public void treeNodesInserted(TreeModelEvent e) {
					fireTableDataChanged();
				}

				public void treeNodesRemoved(TreeModelEvent e) {
					fireTableDataChanged();
				}

				public void treeStructureChanged(TreeModelEvent e) {
					fireTableDataChanged();
				}
			});
		}

		public int getColumnCount() {
			return model.getColumnCount();
		}

		public String getColumnName(int column) {
			return model.getColumnName(column);
		}

		public Class getColumnClass(int column) {
			return model.getColumnClass(column);
		}

		public int getRowCount() {
			return tree.getRowCount();
		}

		private Object nodeForRow(int row) {
			TreePath p = tree.getPathForRow(row);
			return p != null ? p.getLastPathComponent() : null;
		}

		public Object getValueAt(int row, int column) {
			Object node = nodeForRow(row);
			return node != null ? model.getValueAt(node, column) : null;
		}

		public boolean isCellEditable(int row, int column) {
			Object node = nodeForRow(row);
			return node != null && model.isCellEditable(node, column);
		}

		public void setValueAt(Object value, int row, int column) {
			Object node = nodeForRow(row);
			if (node != null) {
				model.setValueAt(value, node, column);
			}
		}
	}
}
