package com.veltera.gui.client.zk;

import java.awt.Rectangle;
import java.util.Vector;

import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.Label;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

/**
 * The ZK grid view of a RemoteGrid: the heading rows (NUM-COL-HEADINGS of them) drawn as the
 * columns' titles, the data rows below, each a Vector of GridCell.
 */
public class ZKGridViewS extends Grid {
	private static final long serialVersionUID = 1L;

	final RemoteGrid parent;
	private final ZKComponent zc = new ZKComponent(this);
	private final Vector<Vector<GridCell>> headings = new Vector<Vector<GridCell>>();
	private final Vector<Vector<GridCell>> data = new Vector<Vector<GridCell>>();
	private int numColHeadings;
	private boolean enabled = true;

	public ZKGridViewS(RemoteGrid p, boolean paged) {
		parent = p;
		appendChild(new Columns());
		appendChild(new Rows());
	}

	public int getNumColHeadings() {
		return numColHeadings;
	}

	public void setNumColHeadings(int n) {
		numColHeadings = n;
	}

	/** The rows of the data, heading rows not counted. */
	public int getRowCount() {
		return data.size();
	}

	/** The cell of a data row (0 for the first, heading rows not counted); null past the end. */
	public GridCell getValueAt(int row, int col) {
		if (row < 0 || row >= data.size() || col < 0 || col >= data.get(row).size())
			return null;
		return data.get(row).get(col);
	}

	/** The cell of a heading row; null past the end. */
	public GridCell getHeadingAt(int row, int col) {
		if (row < 0 || row >= headings.size() || col < 0 || col >= headings.get(row).size())
			return null;
		return headings.get(row).get(col);
	}

	/** Adds a record's cells: as a heading row while fewer than NUM-COL-HEADINGS are there. */
	public void addRow(String[] cells) {
		Vector<GridCell> v = new Vector<GridCell>();
		for (String s : cells)
			v.add(new GridCell(s));
		if (headings.size() < numColHeadings)
			headings.add(v);
		else
			data.add(v);
		show();
	}

	/** Empties the data rows. */
	public void reset() {
		data.clear();
		show();
	}

	/** The headings and rows drawn again. */
	public void show() {
		Columns cs = getColumns();
		cs.getChildren().clear();
		int n = 0;
		for (Vector<GridCell> r : headings)
			n = Math.max(n, r.size());
		for (Vector<GridCell> r : data)
			n = Math.max(n, r.size());
		for (int i = 0; i < n; i++) {
			GridCell h = getHeadingAt(0, i);
			cs.appendChild(new Column(h != null ? h.getText() : ""));
		}
		Rows rs = getRows();
		rs.getChildren().clear();
		for (Vector<GridCell> cells : data) {
			Row r = new Row();
			for (GridCell c : cells)
				r.appendChild(new Label(c.getText()));
			rs.appendChild(r);
		}
	}

	public void setActiveAccept(boolean b) {
		zc.activated = b;
	}

	public boolean getActiveAccept() {
		return zc.activated;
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

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}
}
