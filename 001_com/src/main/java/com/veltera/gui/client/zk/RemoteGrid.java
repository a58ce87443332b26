package com.veltera.gui.client.zk;

import com.veltera.gui.ParamsValues;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.zkoss.zk.ui.Component;
import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

/**
 * A grid: DATA-COLUMNS gives where each column starts in a record ("(1, 11)"), RECORD-TO-ADD
 * adds a row cut there; with NUM-COL-HEADINGS 1 the first record added is the heading row.
 * X and Y (1 for the first; row 1 is the heading row when there is one) point at a cell whose
 * CELL-DATA is then set or read; RECORD-DATA reads row Y back whole; RESET-GRID empties it.
 */
public class RemoteGrid extends RemoteBaseGUIControl {

	private final List<String> headings = new ArrayList<String>();
	private final List<String[]> data = new ArrayList<String[]>();
	private int[] dataColumns = { 1 };
	private int numColHeadings;
	private int x = 1;
	private int y = 1;

	public RemoteGrid(GuiFactoryImpl gf) {
		super(gf);
	}

	private class Table extends Grid implements PicobolWidget {
		private static final long serialVersionUID = 1L;
		private final ZKComponent zc = new ZKComponent(this);

		public void setActiveAccept(boolean b) {
			zc.activated = b;
		}

		public boolean getActiveAccept() {
			return zc.activated;
		}

		public void setSelfAct(boolean b) {
			zc.selfAct = b;
		}

		public boolean getSelfAct() {
			return zc.selfAct;
		}

		public Component getImageComponent() {
			return zc.getImageComponent();
		}

		public void setFontCmp(LocalFontCmp lfc) {
		}

		public void setBounds(int x, int y, int w, int h) {
			zc.setBounds(x, y, w, h);
		}

		public Rectangle getBounds() {
			return zc.getBounds();
		}

		public void setLocation(int x, int y) {
			zc.setLocation(x, y);
		}

		public void setSize(int w, int h) {
			zc.setSize(w, h);
		}

		public void setSize(java.awt.Dimension d) {
			zc.setSize(d.width, d.height);
		}

		public java.awt.Dimension getSize() {
			return zc.getSize();
		}

		public java.awt.Color getBackground() {
			return zc.bg;
		}

		public java.awt.Color getForeground() {
			return zc.fg;
		}

		public void setBackground(java.awt.Color color) {
			zc.setBackground(color);
		}

		public void setForeground(java.awt.Color color) {
			zc.setForeground(color);
		}

		public void setFont(java.awt.Font f) {
			zc.setFont(f);
		}

		public void requestFocus() {
			focus();
		}

		public void destroy() {
		}

		private boolean enabled = true;

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean b) {
			enabled = b;
		}
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		Table t = new Table();
		t.appendChild(new Columns());
		t.appendChild(new Rows());
		setComponent(t);
		intInitialize();
	}

	/** The rows and headings as the program set them, drawn again. */
	protected void show() {
		Grid g = (Grid) guiComponent;
		Columns cs = g.getColumns();
		cs.getChildren().clear();
		for (int i = 0; i < dataColumns.length; i++)
			cs.appendChild(new Column(i < headings.size() ? headings.get(i) : ""));
		Rows rs = g.getRows();
		rs.getChildren().clear();
		for (String[] cells : data) {
			Row r = new Row();
			for (String s : cells)
				r.appendChild(new Label(s));
			rs.appendChild(r);
		}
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

	/** Rows of the data are counted after the heading row. */
	private int row(int gridRow) {
		return gridRow - 1 - (numColHeadings > 0 ? 1 : 0);
	}

	protected String propSet(int id, String value) {
		String r = set(id, value);
		if (r != null && guiComponent != null)
			show();
		return r;
	}

	private String set(int id, String value) {
		switch (ParamsValues.getParamName(id)) {
		case "DATA-COLUMNS": {
			String[] p = value.replace("(", "").replace(")", "").split("[ ,]+");
			List<Integer> l = new ArrayList<Integer>();
			for (String s : p)
				if (s.trim().length() > 0)
					l.add(Integer.valueOf((int) toFloat(s)));
			if (l.isEmpty())
				return "0";
			dataColumns = new int[l.size()];
			for (int i = 0; i < dataColumns.length; i++)
				dataColumns[i] = l.get(i).intValue();
			return "1";
		}
		case "NUM-COL-HEADINGS":
			numColHeadings = (int) toFloat(value);
			return "1";
		case "RECORD-TO-ADD":
			if (numColHeadings > 0 && headings.isEmpty()) {
				for (String s : cut(value))
					headings.add(s);
			} else {
				data.add(cut(value));
			}
			return "1";
		case "RESET-GRID":
			data.clear();
			return "1";
		case "X":
			x = (int) toFloat(value);
			return "1";
		case "Y":
			y = (int) toFloat(value);
			return "1";
		case "CELL-DATA": {
			int r = row(y);
			if (r < 0 || r >= data.size() || x < 1 || x > dataColumns.length)
				return "0";
			data.get(r)[x - 1] = value.trim();
			return "1";
		}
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
			if (r < 0 || r >= data.size() || x < 1 || x > dataColumns.length)
				return "";
			return data.get(r)[x - 1];
		}
		case "RECORD-DATA": {
			int r = row(y);
			if (r < 0 || r >= data.size())
				return "";
			StringBuilder sb = new StringBuilder();
			String[] cells = data.get(r);
			for (int c = 0; c < cells.length; c++) {
				String s = cells[c];
				int w = c + 1 < dataColumns.length ? dataColumns[c + 1] - dataColumns[c] : s.length();
				while (s.length() < w)
					s += " ";
				sb.append(s.length() > w ? s.substring(0, w) : s);
			}
			return sb.toString();
		}
		case "NUM-ROWS":
			return String.valueOf(data.size() + (numColHeadings > 0 ? 1 : 0));
		case "X":
			return String.valueOf(x);
		case "Y":
			return String.valueOf(y);
		default:
			return null;
		}
	}
}
