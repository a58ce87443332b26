package com.veltera.gui.client.swing;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a grid's heading cells: the column's heading text in the header's colours; in a header
 * with spans, one cell of a heading row covering its columns and rows.
 */
public class GridCellHeadRenderer implements TableCellRenderer {
	private final GridViewS parent;
	private final DefaultTableCellRenderer label = new DefaultTableCellRenderer();

	public GridCellHeadRenderer(GridViewS parent) {
		this.parent = parent;
		label.setHorizontalAlignment(SwingConstants.CENTER);
	}

	/** The number of heading rows. */
	public int getNumeroRigheHeader() {
		return Math.max(1, parent.getNumColHeadings());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		Object h = table.getColumnModel().getColumn(column).getHeaderValue();
		prepare(table, h != null ? h.toString() : "");
		return label;
	}

	/**
	 * The heading cell of heading row row in column column, sized for colspan columns and rowspan
	 * rows (isSpan: the first cell of the column with no span of its own).
	 */
	public Component intgetTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column, int rowspan, int colspan, boolean isSpan) {
		Object h = row == 0 ? table.getColumnModel().getColumn(column).getHeaderValue() : null;
		prepare(table, h == null ? "" : h.toString());
		int w = 0;
		for (int c = column; c < column + colspan && c < table.getColumnCount(); c++)
			w += table.getColumnModel().getColumn(c).getWidth();
		int rh = (int) ((parent.getRowHeightData() + parent.getRowHeightDividers()) * parent.getRowHeadingLineHeight());
		label.setBounds(0, 0, w, rh * rowspan);
		return label;
	}

	private void prepare(JTable table, String text) {
		label.setText(text);
		label.setFont(table.getTableHeader().getFont());
		label.setForeground(table.getTableHeader().getForeground());
		label.setBackground(table.getTableHeader().getBackground());
		label.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		label.setPreferredSize(new Dimension(0, (int) ((parent.getRowHeightData()
				+ parent.getRowHeightDividers()) * parent.getRowHeadingLineHeight() * getNumeroRigheHeader())));
	}
}
