package com.veltera.gui.client.zk;

import java.awt.Rectangle;
import java.util.Vector;

import org.zkoss.zul.Column;
import org.zkoss.zul.Columns;
import org.zkoss.zul.Grid;
import org.zkoss.zul.ListModelList;
import org.zkoss.zul.Row;
import org.zkoss.zul.Rows;

import com.veltera.gui.ColorCmp;

/**
 * The ZK grid view of a RemoteGrid: the heading rows (NUM-COL-HEADINGS of them) drawn as the
 * columns' titles, the data rows below, each a Vector of GridCell drawn by GridCellRenderer.
 */
public class ZKGridViewS extends Grid {
	private static final long serialVersionUID = 1L;

	final RemoteGrid parent;
	private final ZKComponent zc = new ZKComponent(this);
	private final Vector<Vector<GridCell>> headings = new Vector<Vector<GridCell>>();
	private final Vector<Vector<GridCell>> data = new Vector<Vector<GridCell>>();
	private final GridModel<Vector<GridCell>> model = new GridModel<Vector<GridCell>>(data);
	private final GridTable table = new GridTable();
	private final GridCellRenderer renderer;
	private int numColHeadings;
	private boolean enabled = true;

	/** The cursor cell: X (1 for the first column) and Y (0 for the first row, the heading rows counted). */
	int prop_X = 1, prop_Y = 0;
	int prop_MASS_UPDATE;
	int prop_CURSOR_FRAME_WIDTH;
	int prop_CURSOR_FRAME_WIDTH_DEFAULT;
	boolean style_3D, style_ADJUSTABLE_COLUMNS;

	/** The rows of the grid, in the order shown (the grid is never sorted). */
	public static class GridModel<T> extends ListModelList<T> {
		private static final long serialVersionUID = 1L;

		GridModel(java.util.List<T> l) {
			super(l, true);
		}

		public int convertRowIndexToModel(int r) {
			return r;
		}

		public int convertRowIndexToView(int r) {
			return r;
		}
	}

	/** The grid as a table: its model, the selected cell (the cursor), rows drawn again. */
	public class GridTable {
		public GridModel<Vector<GridCell>> getMyModel() {
			return model;
		}

		/** The data row of the cursor. */
		public int getSelectedRow() {
			return prop_Y - numColHeadings;
		}

		public int getSelectedColumn() {
			return prop_X - 1;
		}

		/** Ends the entry of another cell than data row r, column c; true when one ended. */
		public boolean fireeditingstopped(int r, int c, Object evtcorr) {
			return renderer.fireeditingstopped(r, c, evtcorr);
		}

		public void renderRow(Row r) {
			ZKGridViewS.this.renderRow(r);
		}

		public void focus() {
			ZKGridViewS.this.focus();
		}
	}

	/** An event to send after the answer to the one being sent: msg on cell x, y. */
	public static class CorrespondingEvent {
		final int msg, x, y;

		CorrespondingEvent(int msg, int x, int y) {
			this.msg = msg;
			this.x = x;
			this.y = y;
		}
	}

	/** The editor the grid gives its cells (none in this client). */
	public interface CellEditor {
		ColorCmp getCellEntryColor();
	}

	public ZKGridViewS(RemoteGrid p, boolean paged) {
		parent = p;
		appendChild(new Columns());
		appendChild(new Rows());
		renderer = new GridCellRenderer(this);
		setRowRenderer(renderer);
		setModel(model);
	}

	public GridTable getJTable() {
		return table;
	}

	@SuppressWarnings("unchecked")
	public <T> GridModel<T> getModel() {
		return (GridModel<T>) super.getModel();
	}

	/** The index in the data of a row's Vector (the same object), -1 when not there. */
	public int getgridarrayIndexOf(Object row) {
		for (int i = 0; i < data.size(); i++)
			if (data.get(i) == row)
				return i;
		return -1;
	}

	/** The ZK row of grid row r (the heading rows counted); null when not drawn. */
	public Row getZKRow(int r) {
		int i = r - numColHeadings;
		java.util.List<?> l = getRows().getChildren();
		return i >= 0 && i < l.size() ? (Row) l.get(i) : null;
	}

	public void set_X(int x) {
		prop_X = x;
	}

	public int getRowHeightData() {
		return 0;
	}

	public int getRowHeightDividers() {
		return 1;
	}

	public int getColumnHeightDividers() {
		return 1;
	}

	/** The width of column col in pixels; 0 leaves it to the grid. */
	public int getColumnWidth(int col) {
		return 0;
	}

	public int getSeparationCell(int col) {
		return 0;
	}

	public String getAlignmentCell(int col) {
		return null;
	}

	public boolean getEditorShowAlways(int col) {
		return false;
	}

	/** Column col is a heading column (NUM-ROW-HEADINGS; none in this client). */
	public boolean isInHeaderV(int col) {
		return false;
	}

	public boolean isInRegion(int row, int col) {
		return false;
	}

	/** Cells are edited only through a column's control (GridCell.getCellRenderer). */
	public boolean isCellEditable(int row, int col, GridCell c) {
		return enabled && c.getCellRenderer(col) != null;
	}

	public boolean hasfocus() {
		return false;
	}

	public boolean isExplorer() {
		return false;
	}

	public boolean getNoAutosel() {
		return false;
	}

	public boolean getUseTab() {
		return false;
	}

	public LocalFontCmp getGridFont() {
		return null;
	}

	public LocalFontCmp getCellFont(GridCell c, int row, int col) {
		return null;
	}

	/** The colours of a cell: none of its own, the grid's are used. */
	public ColorCmp getCellColor(GridCell c, int row, int col, boolean hasFocus, boolean isSelected,
			boolean heading, boolean inRegion, boolean inDragRegion) {
		return null;
	}

	public ColorCmp getRowColor(int row, boolean hasFocus, boolean isSelected, boolean heading) {
		return null;
	}

	public ColorCmp getRowCursorColorCmp() {
		return null;
	}

	public ColorCmp getColorDivider() {
		return null;
	}

	public CellEditor getGridViewSDefEditor() {
		return null;
	}

	/** The colour of a palette index or RGB colour. */
	public java.awt.Color getColor(int c) {
		return ColorCmp.isRGB(c) ? ColorCmp.getRGBColor(c) : parent.gf.getRemotePalette().getDefaultColor(c);
	}

	public boolean getForeIntensity(ColorCmp c) {
		return c != null && c.getForeHighIntensity();
	}

	public boolean getBackIntensity(ColorCmp c) {
		return c != null && c.getBackHighIntensity();
	}

	public java.awt.Color getBackgroundWindow() {
		return java.awt.Color.white;
	}

	/** The cursor goes to the cell: 0 when it may. */
	public int jumpCell(int row, int col) {
		return 0;
	}

	/** The program's answer to an event is awaited (events are sent and answered at once here). */
	public boolean getWaitAnswer() {
		return false;
	}

	public com.veltera.gui.RemoteRecordAccept getWaitFinishEntryRRA() {
		return null;
	}

	public boolean isWaitFinishEntry(int row, int col) {
		return false;
	}

	/** The events that follow a finished entry: sent at once, no entry waits here. */
	public void setWaitFinishEntryRRACORR(RemoteBaseGUIControl c, Object evtcorr) {
		sendCorresponding(evtcorr);
	}

	public CorrespondingEvent getCorrespondingEvent(int msg, int x, int y) {
		return new CorrespondingEvent(msg, x, y);
	}

	/** The value an editor starts with when the user begins to type in a cell. */
	public void gestEditorInsertionValue(GridCell c, int row, int col) {
	}

	/** A key the cell's script sent (Tab): the event of a Tab on the cell. */
	public void onEventUser(org.zkoss.zk.ui.event.Event e, Object cell) {
	}

	/** Tells the program of the event msg on cell x, y. */
	public void sendRet(int msg, int x, int y) {
		parent.sendGridEvent(msg, x, y, false);
	}

	/** msg, then the corresponding events (an array of them or one). */
	public void sendRet(int msg, int x, int y, Object evtcorr) {
		sendRet(msg, x, y);
		sendCorresponding(evtcorr);
	}

	public void sendRet(int msg, int x, int y, boolean wait, boolean b, Object evtcorr) {
		parent.sendGridEvent(msg, x, y, wait);
		sendCorresponding(evtcorr);
	}

	public void sendRet(int msg, int x, int y, boolean wait, boolean b, Object evtcorr, boolean finish) {
		sendRet(msg, x, y, wait, b, evtcorr);
	}

	private void sendCorresponding(Object evtcorr) {
		if (evtcorr instanceof CorrespondingEvent) {
			CorrespondingEvent ce = (CorrespondingEvent) evtcorr;
			sendRet(ce.msg, ce.x, ce.y);
		} else if (evtcorr instanceof CorrespondingEvent[]) {
			for (CorrespondingEvent ce : (CorrespondingEvent[]) evtcorr)
				sendCorresponding(ce);
		}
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
			model.add(v);
		show();
	}

	/** Data row r drawn again (a cell of it changed). */
	public void rowChanged(int r) {
		model.set(r, data.get(r));
	}

	/** Empties the data rows. */
	public void reset() {
		model.clear();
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
