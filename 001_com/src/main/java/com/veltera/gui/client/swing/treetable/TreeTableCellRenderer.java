package com.veltera.gui.client.swing.treetable;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * The tree of a tree table: a tree as tall as the table, drawn in the tree column one row at a
 * time, shifted so the row being drawn falls in the cell. Alone, without a table, it is a plain
 * tree.
 */
public class TreeTableCellRenderer extends JTree implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	private JTreeTable treeTable;
	protected int visibleRow;

	public TreeTableCellRenderer(TreeModel model, JTreeTable treeTable) {
		super(model);
		// not through setTreeTable: a subclass's override runs before its fields are set
		this.treeTable = treeTable;
		if (treeTable != null) {
			setRowHeight(treeTable.getRowHeight());
		}
	}

	public JTreeTable getTreeTable() {
		return treeTable;
	}

	public void setTreeTable(JTreeTable treeTable) {
		this.treeTable = treeTable;
		if (treeTable != null) {
			setRowHeight(treeTable.getRowHeight());
		}
	}

	/** Keeps the tree's rows as high as the table's. */
	public void setRowHeight(int rowHeight) {
		if (rowHeight > 0) {
			super.setRowHeight(rowHeight);
			if (treeTable != null && treeTable.getRowHeight() != rowHeight) {
				treeTable.setRowHeight(getRowHeight());
			}
		}
	}

	/** In a table the tree is always as tall as the table. */
	public void setBounds(int x, int y, int w, int h) {
		super.setBounds(x, 0, w, treeTable != null ? treeTable.getHeight() : h);
	}

	public void paint(Graphics g) {
		if (treeTable != null) {
			g.translate(0, -visibleRow * getRowHeight());
		}
		super.paint(g);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		visibleRow = row;
		return this;
	}
}
