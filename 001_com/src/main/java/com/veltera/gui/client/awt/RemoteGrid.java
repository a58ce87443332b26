package com.veltera.gui.client.awt;

import com.veltera.gui.ParamsValues;
import com.veltera.gui.ScreenUtility;

import java.io.IOException;

/**
 * A grid, drawn by PicobolGrid: each DATA-COLUMNS value adds a column starting there in a record
 * ("(1, 11)"), DISPLAY-COLUMNS where it starts on the grid (both from 1, in characters; the
 * data columns when none are given); RECORD-TO-ADD adds a row cut at the data columns, the first
 * NUM-COL-HEADINGS records being the heading rows; RESET-GRID takes the data rows off. X and Y
 * (from 1; the heading rows counted) point at a cell: a mouse press moves them there, and
 * CELL-DATA sets or reads that cell, RECORD-DATA reads row Y whole. The grid's events (a cell
 * chosen ...) end the ACCEPT with 96.
 */
public class RemoteGrid extends RemoteBaseGUIControl implements GridViewListener {

	private PicobolGrid grid;
	private int[] dataColumns = { 1 };
	private int[] displayColumns;

	public RemoteGrid(GuiFactoryImpl gf) {
		super(gf);
	}

	private PicobolGrid grid() {
		if (grid == null)
			grid = new PicobolGrid(this, false);
		return grid;
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		guiComponent = grid();
		grid.setCellWidth(parentWindow.getCellWidth());
		grid.getJTable().addKeyListener(this);
		intInitialize();
	}

	public void gridSendReceive(GridViewEvent gve) {
		try {
			getParentBGW().controlfireevent(this, gve.getRRA());
		} catch (IOException e) {
			ScreenUtility.handleIOException(e);
		}
	}

	public void displayProp() {
		if (font != null)
			grid.setFont(font.getFont());
	}

	public int getGUIControlWidth(float w) {
		return Math.round(w * parentWindow.getCellWidth());
	}

	public int getGUIControlHeight(float h) {
		return Math.round(h * parentWindow.getCellHeight());
	}

	public float getDefaultWidth() {
		return 40;
	}

	public float getDefaultHeight() {
		return 10;
	}

	public String getTitle() {
		return "";
	}

	public void setTitle(String t) {
	}

	public String getValue() {
		return "";
	}

	public String setValue(String v) {
		return v;
	}

	private void showColumns() {
		int[] d = (displayColumns != null ? displayColumns : dataColumns).clone();
		for (int i = 0; i < d.length; i++)
			d[i]--;
		grid().setDisplayColumns(d);
	}

	/** The record cut at the data columns. */
	private String[] cut(String rec) {
		String[] cells = new String[dataColumns.length];
		for (int i = 0; i < cells.length; i++) {
			int from = Math.max(0, Math.min(dataColumns[i] - 1, rec.length()));
			int to = i + 1 < cells.length ? Math.min(dataColumns[i + 1] - 1, rec.length()) : rec.length();
			cells[i] = ScreenUtility.rightTrim(rec.substring(from, Math.max(from, to)));
		}
		return cells;
	}

	public String setProp(Integer key, String value, int length) {
		String v = value == null ? "" : value;
		switch (ParamsValues.getParamName(key.intValue())) {
		case "DATA-COLUMNS":
			dataColumns = com.veltera.gui.IsguiUtility.addColumns(dataColumns, v);
			showColumns();
			return "1";
		case "DISPLAY-COLUMNS":
			displayColumns = com.veltera.gui.IsguiUtility.addColumns(displayColumns, v);
			showColumns();
			return "1";
		case "NUM-COL-HEADINGS":
			grid().setNumColHeadings((int) toFloat(v));
			return "1";
		case "MASS-UPDATE":
			grid().prop_MASS_UPDATE = (int) toFloat(v);
			if (grid.prop_MASS_UPDATE == 0)
				grid.getModel().fireTableDataChanged();
			return "1";
		case "RECORD-TO-ADD":
			grid().addRow(cut(v));
			return "1";
		case "RESET-GRID":
			grid().reset();
			return "1";
		case "X":
			grid().prop_X = (int) toFloat(v) - 1;
			return "1";
		case "Y":
			grid().prop_Y = (int) toFloat(v) - 1;
			return "1";
		case "CELL-DATA":
			if (grid().getCell(grid.prop_X, grid.prop_Y) == null)
				return "0";
			grid.setCellText(grid.prop_X, grid.prop_Y, ScreenUtility.rightTrim(v));
			return "1";
		default:
			return super.setProp(key, value, length);
		}
	}

	public String getProp(int key) {
		switch (ParamsValues.getParamName(key)) {
		case "X":
			return String.valueOf(grid().prop_X + 1);
		case "Y":
			return String.valueOf(grid().prop_Y + 1);
		case "NUM-ROWS":
			return String.valueOf(grid().getNumColHeadings() + grid.getRowCount());
		case "CELL-DATA": {
			GridCell c = grid().getCell(grid.prop_X, grid.prop_Y);
			return c != null ? c.getText() : "";
		}
		case "RECORD-DATA": {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < dataColumns.length; i++) {
				GridCell c = grid().getCell(i, grid.prop_Y);
				String s = c != null ? c.getText() : "";
				if (i + 1 < dataColumns.length)
					while (sb.length() + s.length() < dataColumns[i + 1] - 1)
						s += " ";
				sb.append(s);
			}
			return sb.toString();
		}
		default:
			return super.getProp(key);
		}
	}

	public boolean isSelfAct() {
		return false;
	}

	public void setBorder(boolean b) {
	}

	public void setImage(int viewWidth, int viewHeight, int imageId, int strip) {
	}

	public void setElementAt(int[] idxs) {
	}

	public void setRowsCols(float r, float c) {
	}

	public boolean isInputField() {
		return true;
	}

	public String getType() {
		return "grid";
	}
}
