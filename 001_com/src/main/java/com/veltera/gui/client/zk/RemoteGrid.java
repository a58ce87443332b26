package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.RemoteRecordAccept;

/**
 * A grid: each DATA-COLUMNS ("(1, 11)") adds a column starting there in a record; RECORD-TO-ADD
 * adds a row cut there; with NUM-COL-HEADINGS 1 the first record added is the heading row.
 * X and Y (1 for the first; row 1 is the heading row when there is one) point at a cell whose
 * CELL-DATA is then set or read; RECORD-DATA reads row Y back whole; RESET-GRID empties it.
 * They are the grid view's cursor cell, which a click moves (CURSOR-X and CURSOR-Y read it too).
 */
public class RemoteGrid extends RemoteBaseGUIControl {

	private int[] dataColumns = { 1 };

	public RemoteGrid(GuiFactoryImpl gf) {
		super(gf);
	}

	private PicobolGrid grid;

	/** The grid view, made at the first call (properties may come before the display). */
	private PicobolGrid view() {
		if (grid == null)
			grid = new PicobolGrid(this, false);
		return grid;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(view());
		intInitialize();
	}

	/** The rows and headings as the program set them, drawn again. */
	protected void show() {
		view().show();
	}

	/** The record cut at the data columns. */
	private String[] cut(String rec) {
		String[] cells = new String[dataColumns.length];
		for (int i = 0; i < dataColumns.length; i++) {
			int from = Math.min(dataColumns[i] - 1, rec.length());
			int to = i + 1 < dataColumns.length ? Math.min(dataColumns[i + 1] - 1, rec.length())
					: rec.length();
			cells[i] = rec.substring(Math.max(0, from), Math.max(from, to)).trim();
		}
		return cells;
	}

	/** Rows of the data are counted after the heading rows. */
	private int row(int gridRow) {
		return gridRow - 1 - view().getNumColHeadings();
	}

	/** The cursor cell's column and row (1 for the first, the heading rows counted). */
	private int x() {
		return view().prop_X;
	}

	private int y() {
		return view().prop_Y + 1;
	}

	/**
	 * Tells the program of the grid event msg on cell x, y (from 0), unless the settings exclude
	 * it; as on the other clients it ends the ACCEPT with 96.
	 */
	void sendGridEvent(int msg, int x, int y, boolean wait) {
		if (!isExcludedEvent(msg))
			fire(new RemoteRecordAccept(7, 96, msg, (short) (x + 1), y + 1, false, true, wait));
	}

	protected String propSet(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "DATA-COLUMNS": {
			if (value.replaceAll("[ (),]", "").isEmpty())
				return "0";
			dataColumns = com.veltera.gui.IsguiUtility.addColumns(dataColumns, value);
			return "1";
		}
		case "NUM-COL-HEADINGS":
			view().setNumColHeadings((int) toFloat(value));
			return "1";
		case "RECORD-TO-ADD":
			view().addRow(cut(value));
			return "1";
		case "RESET-GRID":
			view().reset();
			return "1";
		case "X":
			view().set_X((int) toFloat(value));
			return "1";
		case "Y":
			view().prop_Y = (int) toFloat(value) - 1;
			return "1";
		case "CELL-DATA": {
			GridCell c = view().getValueAt(row(y()), x() - 1);
			if (c == null)
				return "0";
			c.setText(value.trim());
			view().rowChanged(row(y()));
			return "1";
		}
		default:
			return null;
		}
	}

	protected String propGet(int id) {
		switch (ParamsValues.getParamName(id)) {
		case "CELL-DATA": {
			GridCell c = y() <= view().getNumColHeadings() ? view().getHeadingAt(y() - 1, x() - 1)
					: view().getValueAt(row(y()), x() - 1);
			return c != null ? c.getText() : "";
		}
		case "RECORD-DATA": {
			int r = row(y());
			if (view().getValueAt(r, 0) == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (int c = 0; c < dataColumns.length; c++) {
				GridCell gc = view().getValueAt(r, c);
				String s = gc != null ? gc.getText() : "";
				int w = c + 1 < dataColumns.length ? dataColumns[c + 1] - dataColumns[c] : s.length();
				while (s.length() < w)
					s += " ";
				sb.append(s.length() > w ? s.substring(0, w) : s);
			}
			return sb.toString();
		}
		case "NUM-ROWS":
			return String.valueOf(view().getRowCount() + view().getNumColHeadings());
		case "X":
		case "CURSOR-X":
			return String.valueOf(x());
		case "Y":
		case "CURSOR-Y":
			return String.valueOf(y());
		default:
			return null;
		}
	}
}
