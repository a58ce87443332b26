package com.veltera.gui.client.swing;

import com.veltera.gui.ParamsValues;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.table.DefaultTableModel;

/**
 * A grid: DATA-COLUMNS gives where each column starts in a record ("(1, 11)"), RECORD-TO-ADD
 * adds a row cut there; with NUM-COL-HEADINGS 1 the first record added is the heading row.
 * X and Y (1 for the first; row 1 is the heading row when there is one) point at a cell whose
 * CELL-DATA is then set or read; RECORD-DATA reads row Y back whole; RESET-GRID empties it.
 * CELL-COLOR gives the cell its colours, CELL-COLUMNS-SPAN makes a heading cell span columns;
 * CURSOR-X and CURSOR-Y read the cell the user selected.
 */
public class RemoteGrid extends RemoteBaseGUIControl {

	private final PicobolGrid grid = new PicobolGrid(this, false);
	private final DefaultTableModel model = grid.getModel();
	private final boolean[] searchPanelSettings = new boolean[6];
	private final List<String> headings = new ArrayList<String>();
	private int[] dataColumns = { 1 };
	private int numColHeadings;
	private int x = 1;
	private int y = 1;

	public RemoteGrid(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return grid;
	}

	public GuiFactoryImpl getGuiFactory() {
		return gf;
	}

	/** Which parts of the search panel (SearchPanelSettings' components) the grid shows. */
	public void setSearchPanelSetting(short component, boolean enabled) {
		if (component >= 0 && component < searchPanelSettings.length)
			searchPanelSettings[component] = enabled;
	}

	public boolean[] getSearchPanelSettings() {
		return searchPanelSettings.clone();
	}

	protected void show() {
	}

	/** The record cut at the data columns. */
	private String[] cut(String rec) {
		String[] cells = new String[dataColumns.length];
		for (int i = 0; i < cells.length; i++)
			cells[i] = cut(rec, i);
		return cells;
	}

	private GridCell[] cells(String rec) {
		GridCell[] cells = new GridCell[dataColumns.length];
		for (int i = 0; i < cells.length; i++)
			cells[i] = new GridCell(cut(rec, i));
		return cells;
	}

	private String cut(String rec, int i) {
		int from = Math.min(dataColumns[i] - 1, rec.length());
		int to = i + 1 < dataColumns.length ? Math.min(dataColumns[i + 1] - 1, rec.length())
				: rec.length();
		return rec.substring(Math.max(0, from), Math.max(from, to)).trim();
	}

	/** The cell X, Y of the rows (not a heading); null when there is none. */
	private GridCell cell() {
		int r = row(y);
		if (r < 0 || r >= model.getRowCount() || x < 1 || x > model.getColumnCount())
			return null;
		return (GridCell) model.getValueAt(r, x - 1);
	}

	private void columns() {
		String[] ids = new String[dataColumns.length];
		for (int i = 0; i < ids.length; i++)
			ids[i] = i < headings.size() ? headings.get(i) : "";
		model.setColumnIdentifiers(ids);
	}

	/** Rows of the model are counted after the heading row, in the order shown (sorted). */
	private int row(int gridRow) {
		int r = gridRow - 1 - (numColHeadings > 0 ? 1 : 0);
		return r >= 0 && r < model.getRowCount() ? grid.getJTable().convertRowIndexToModel(r) : r;
	}

	/**
	 * COLUMN-HEADINGS (0x80) makes the first record the heading row; TILED-HEADINGS (0x100),
	 * REORDERING-COLUMNS (0x800) and SORTABLE-COLUMNS (0x1000, a heading clicked sorts by its
	 * column) are GridViewS's.
	 */
	public void setStyle(int style, boolean enabled) {
		if ((style & 0x80) != 0 && enabled && numColHeadings == 0)
			grid.setNumColHeadings(numColHeadings = 1);
		if ((style & 0x100) != 0)
			grid.style_TILED_HEADINGS = enabled;
		if ((style & 0x800) != 0)
			grid.style_REORDERING_COLUMNS = enabled;
		if ((style & 0x1000) != 0) {
			grid.style_SORTABLE_COLUMNS = enabled;
			if (enabled && grid.sorter == null)
				grid.getJTable().setRowSorter(grid.sorter = grid.new GridSorter());
		}
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "DATA-COLUMNS": {
			if (value.replaceAll("[ (),]", "").isEmpty())
				return "0";
			dataColumns = com.veltera.gui.IsguiUtility.addColumns(dataColumns, value);
			columns();
			return "1";
		}
		case "NUM-COL-HEADINGS":
			numColHeadings = (int) toFloat(value);
			grid.setNumColHeadings(numColHeadings);
			return "1";
		case "RECORD-TO-ADD":
			if (numColHeadings > 0 && headings.isEmpty()) {
				for (String s : cut(value))
					headings.add(s);
				columns();
			} else {
				model.addRow(cells(value));
			}
			return "1";
		case "RESET-GRID":
			model.setRowCount(0);
			return "1";
		case "X":
			x = (int) toFloat(value);
			return "1";
		case "Y":
			y = (int) toFloat(value);
			return "1";
		case "CELL-DATA": {
			GridCell c = cell();
			if (c == null)
				return "0";
			c.setText(value.trim());
			model.fireTableCellUpdated(row(y), x - 1);
			return "1";
		}
		case "CELL-COLOR": {
			GridCell c = cell();
			if (c == null)
				return "0";
			c.setColor((int) toFloat(value));
			model.fireTableCellUpdated(row(y), x - 1);
			return "1";
		}
		case "CELL-COLUMNS-SPAN":
			if (numColHeadings == 0 || y > numColHeadings || x < 1)
				return "0";
			grid.setRowsColsSpan(x - 1, y - 1, (int) toFloat(value), 1);
			return "1";
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "CELL-DATA": {
			if (numColHeadings > 0 && y == 1)
				return x >= 1 && x <= headings.size() ? headings.get(x - 1) : "";
			int r = row(y);
			if (r < 0 || r >= model.getRowCount() || x < 1 || x > model.getColumnCount())
				return "";
			Object o = model.getValueAt(r, x - 1);
			return o != null ? o.toString() : "";
		}
		case "RECORD-DATA": {
			int r = row(y);
			if (r < 0 || r >= model.getRowCount())
				return "";
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < model.getColumnCount(); c++) {
				String s = String.valueOf(model.getValueAt(r, c));
				int w = c + 1 < dataColumns.length ? dataColumns[c + 1] - dataColumns[c] : s.length();
				while (s.length() < w)
					s += " ";
				sb.append(s.length() > w ? s.substring(0, w) : s);
			}
			return sb.toString();
		}
		case "CURSOR-X": {
			int c = grid.getJTable().getSelectedColumn();
			return String.valueOf(c < 0 ? 0 : grid.getJTable().convertColumnIndexToModel(c) + 1);
		}
		case "CURSOR-Y": {
			int r = grid.getJTable().getSelectedRow();
			return String.valueOf(r < 0 ? 0 : r + 1 + (numColHeadings > 0 ? 1 : 0));
		}
		case "NUM-ROWS":
			return String.valueOf(model.getRowCount() + (numColHeadings > 0 ? 1 : 0));
		case "X":
			return String.valueOf(x);
		case "Y":
			return String.valueOf(y);
		default:
			return null;
		}
	}
}
