package com.veltera.gui.client.swing;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * The Swing grid: a table of the grid's rows in a scroll pane, its column headings in the
 * table's header. Its cells take the user's typing only when the grid is editable; the user
 * selects a row.
 */
public class GridViewS extends JScrollPane {
	private static final long serialVersionUID = 1L;

	protected final RemoteGrid parent;
	protected final boolean isEditable;
	protected final DefaultTableModel model;
	protected final JTable table;
	private boolean activeAccept;

	public GridViewS(RemoteGrid parent, boolean isEditable) {
		this.parent = parent;
		this.isEditable = isEditable;
		model = new DefaultTableModel() {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column) {
				return GridViewS.this.isEditable;
			}
		};
		table = new JTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setViewportView(table);
	}

	public JTable getJTable() {
		return table;
	}

	public DefaultTableModel getModel() {
		return model;
	}

	public void setEnabled(boolean b) {
		super.setEnabled(b);
		table.setEnabled(b);
	}

	public void setFont(java.awt.Font f) {
		super.setFont(f);
		if (table != null) {
			table.setFont(f);
			table.getTableHeader().setFont(f);
		}
	}

	public void setActiveAccept(boolean b) {
		activeAccept = b;
	}

	public boolean getActiveAccept() {
		return activeAccept;
	}

	/** The grid's rows and columns, for a trace. */
	public String toMyString() {
		return "rows=" + model.getRowCount() + " columns=" + model.getColumnCount() + " editable="
				+ isEditable + " activeAccept=" + activeAccept;
	}
}
