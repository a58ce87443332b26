package com.veltera.gui.client.swing;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.client.LocalFontCmp;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * The Swing grid: a table of the grid's rows in a scroll pane, its column headings in the
 * table's header. Its cells take the user's typing only when the grid is editable; the user
 * selects a cell. Its cells (GridCell) are drawn by GridCellRenderer in their colours, its
 * headings by GridCellHeadRenderer in a GridTableHeaderSpan, heading cells spanning columns.
 */
public class GridViewS extends JScrollPane {
	private static final long serialVersionUID = 1L;

	protected final RemoteGrid parent;
	protected final boolean isEditable;
	protected final GridModel model;
	protected final GridTable table;
	private boolean activeAccept;

	// what the grid classes read of the grid's settings
	int prop_CURSOR_FRAME_WIDTH;
	int prop_NUM_ROW_HEADINGS;
	int prop_X, prop_Y;
	int rowin2rows;
	boolean windowslookandfeel;
	boolean style_TILED_HEADINGS, style_REORDERING_COLUMNS, style_SORTABLE_COLUMNS;
	boolean finishentryok = true;
	/** The table whose headings the corners (trrAdjustableCorner00) head: the grid's own. */
	JTable rowHeader;
	GridTableAdjustableCorner00[] trrAdjustableCorner00;
	GridSorter sorter;
	GridEditor defEditor = new GridEditor();
	MouseMotionListener gridmousemotionlistenerH, gridmousemotionlisteneradapterRH;
	final Vector<Integer> columnsWidth = new Vector<Integer>();
	private int numColHeadings;
	private final GridCellHeadRenderer headRenderer = new GridCellHeadRenderer(this);
	/** Heading cells spanning columns: column and heading row to (columns, rows). */
	private final Map<Point, Point> spans = new HashMap<Point, Point>();
	private int beginDrag;
	private int lastRowDragged = -99, lastColDragged = -99;

	/** The grid's rows: its cells are GridCell. */
	public class GridModel extends DefaultTableModel {
		private static final long serialVersionUID = 1L;

		public boolean isCellEditable(int row, int column) {
			return GridViewS.this.isEditable;
		}

		public int convertColumnIndexToModel(int c) {
			return table.convertColumnIndexToModel(c);
		}

		public int convertColumnIndexToView(int c) {
			return table.convertColumnIndexToView(c);
		}

		public int convertRowIndexToModel(int r) {
			return table.convertRowIndexToModel(r);
		}

		public int convertRowIndexToView(int r) {
			return table.convertRowIndexToView(r);
		}
	}

	/** The table of the cells: each column's heading is drawn by the grid's head renderer. */
	public class GridTable extends JTable {
		private static final long serialVersionUID = 1L;

		GridTable(GridModel m) {
			super(m);
		}

		public void addColumn(TableColumn c) {
			c.setHeaderRenderer(headRenderer);
			super.addColumn(c);
		}

		public GridModel getMyModel() {
			return model;
		}

		/** The cursor moves to the cell at row, col. */
		public void mychangeRC(int row, int col) {
			changeSelection(row, col, false, false);
		}
	}

	/** Sorts the rows by a column when the grid's sortable columns are clicked. */
	class GridSorter extends javax.swing.table.TableRowSorter<GridModel> {
		GridSorter() {
			super(model);
		}

		public void sendBeginSort(int col, boolean control, boolean shift) {
			super.toggleSortOrder(col);
		}

		/** The header's own click sorts nothing: the column's corner does (sendBeginSort). */
		public void toggleSortOrder(int col) {
		}
	}

	class GridEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		GridEditor() {
			super(new JTextField());
		}

		public void fireEditingStopped() {
			super.fireEditingStopped();
		}
	}

	public GridViewS(RemoteGrid parent, boolean isEditable) {
		this.parent = parent;
		this.isEditable = isEditable;
		model = new GridModel();
		table = new GridTable(model);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		table.setDefaultRenderer(Object.class, new GridCellRenderer(this));
		table.setDefaultEditor(Object.class, defEditor);
		table.setTableHeader(new GridTableHeaderSpan(table.getColumnModel(), this));
		setViewportView(table);
		rowHeader = table;
		// a click on a heading goes to the corner of its column (with SORTABLE-COLUMNS it sorts)
		table.getTableHeader().addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int c = table.getTableHeader().columnAtPoint(e.getPoint());
				if (c < 0)
					return;
				int m = table.convertColumnIndexToModel(c);
				if (trrAdjustableCorner00 == null || trrAdjustableCorner00.length <= m)
					trrAdjustableCorner00 = new GridTableAdjustableCorner00[model.getColumnCount()];
				if (trrAdjustableCorner00[m] == null)
					trrAdjustableCorner00[m] = new GridTableAdjustableCorner00(GridViewS.this, "H", true,
							table, headRenderer.getTableCellRendererComponent(table, null, false, false, -1, c),
							m, 0);
				trrAdjustableCorner00[m].mouseClicked(e);
			}
		});
	}

	public GridTable getJTable() {
		return table;
	}

	public GridModel getModel() {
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

	public GuiFactoryImpl getGuiFactory() {
		return parent.getGuiFactory();
	}

	public Object getValueAt(int row, int column) {
		return table.getValueAt(row, column);
	}

	/** The number of heading rows; the header shows them. */
	public int getNumColHeadings() {
		return numColHeadings;
	}

	public void setNumColHeadings(int n) {
		numColHeadings = n;
	}

	public int getNumRowHeadings() {
		return prop_NUM_ROW_HEADINGS;
	}

	/** Heading cell col, row spans cols columns and rows rows. */
	public void setRowsColsSpan(int col, int row, int cols, int rows) {
		spans.put(new Point(col, row), new Point(cols, rows));
		table.getTableHeader().updateUI();
	}

	public boolean haveRowsColsSpan() {
		return !spans.isEmpty();
	}

	/** Columns (x) and rows (y) the heading cell spans; null when it has no span of its own. */
	public Point getRowsColsSpan(int col, int row) {
		return spans.get(new Point(col, row));
	}

	/** The span that covers heading cell col, row from another cell; null when none does. */
	public Rectangle intersectSpan(int col, int row) {
		for (Map.Entry<Point, Point> e : spans.entrySet()) {
			Rectangle r = new Rectangle(e.getKey().x, e.getKey().y, e.getValue().x, e.getValue().y);
			if (r.contains(col, row) && !e.getKey().equals(new Point(col, row)))
				return r;
		}
		return null;
	}

	public int getRowHeightData() {
		return table.getRowHeight();
	}

	public int getRowHeightData(int row) {
		return row >= 0 && row < table.getRowCount() ? table.getRowHeight(row) : table.getRowHeight();
	}

	public int getRowHeightDividers() {
		return 0;
	}

	public float getRowHeadingLineHeight() {
		return 1;
	}

	public int getColWidth(int col) {
		return table.getColumnModel().getColumn(col).getWidth();
	}

	public int getColumnWidth(int col) {
		return getColWidth(col);
	}

	public int getColWidthInChar(int col) {
		LocalFontCmp f = getGridFont();
		return getColWidth(col) / (f != null && f.getWidth() > 0 ? f.getWidth() : 1);
	}

	public LocalFontCmp getGridFont() {
		return table.getFont() != null ? new SwingFontCmp(getGuiFactory(), table.getFont()) : null;
	}

	/** The width of the line between cells. */
	public int getDividersCell(GridCell c, int col) {
		return table.getIntercellSpacing().width;
	}

	public LocalFontCmp getCellFont(GridCell c, int row, int col) {
		return null;
	}

	public String getAlignmentCell(GridCell c, int col) {
		return null;
	}

	public int getSeparationCell(GridCell c, int col) {
		return 0;
	}

	public boolean getEditorShowAlways(int col) {
		return false;
	}

	public boolean isInHeaderV(int col) {
		return col < prop_NUM_ROW_HEADINGS;
	}

	public boolean isInRegion(int row, int col) {
		return false;
	}

	public boolean isInDragRegion(int row, int col) {
		return false;
	}

	public boolean isInRollOver(int row, int col) {
		return false;
	}

	public boolean isInRollOverHeadGrid() {
		return false;
	}

	/**
	 * The colours a cell is drawn in: the table's selection colours on the selected cell, else
	 * the cell's own colour (CELL-COLOR); null when it has none.
	 */
	public ColorCmp getCellColor(GridCell c, int row, int col, boolean isSelected, boolean hasFocus,
			boolean heading, boolean inRegion, boolean inDragRegion, boolean inRollOver, int viewRow) {
		if (isSelected && !heading) {
			ColorCmp cc = new ColorCmp(false);
			cc.setForeRGB(table.getSelectionForeground().getRGB());
			cc.setBackRGB(table.getSelectionBackground().getRGB());
			return cc;
		}
		return c != null && c.getColor() != 0 ? new ColorCmp(c.getColor()) : null;
	}

	public ColorCmp getColorDivider() {
		return null;
	}

	public ColorCmp getColorHeadingDivider() {
		return null;
	}

	public Color getColorCursorFrame() {
		return table.getForeground();
	}

	/** The colour of a palette index or RGB colour. */
	public Color getColor(int c) {
		return ColorCmp.isRGB(c) ? ColorCmp.getRGBColor(c) : getGuiFactory().getRemotePalette().getDefaultColor(c);
	}

	public boolean getForeIntensity(ColorCmp c) {
		return c != null && c.getForeHighIntensity();
	}

	public boolean getBackIntensity(ColorCmp c) {
		return c != null && c.getBackHighIntensity();
	}

	public Border getRaise(Color c) {
		return BorderFactory.createRaisedBevelBorder();
	}

	public Color getMatchingTextColorBackground() {
		return null;
	}

	public Color getMatchingTextColorForeground() {
		return null;
	}

	public int getUpperLowerMethod() {
		return 0;
	}

	public String getSecureString() {
		return null;
	}

	public char getEchoChar() {
		return '*';
	}

	/** No filter row under the headings. */
	public int getShowFilterType3() {
		return -1;
	}

	/** 1 when the search panel's filter is on (SearchPanelSettings' filter). */
	public int getFilterPanel() {
		return parent.getSearchPanelSettings()[0] ? 1 : 0;
	}

	public int getHeadingMenuPopup() {
		return 0;
	}

	public JPopupMenu getjmbpopup(int col, int col2) {
		return null;
	}

	public boolean havePopupListener() {
		return false;
	}

	public PopupListener getPopupListener() {
		return null;
	}

	/**
	 * The row at pixel y of the table, the heading rows counted first (0 in the header); -1 past
	 * the last.
	 */
	public int getNumRowFromPixel(int y, boolean header) {
		if (header)
			return 0;
		int r = table.rowAtPoint(new Point(0, y));
		return r < 0 ? -1 : r + numColHeadings;
	}

	/** The cursor goes to the cell: 0 when it may. */
	public int jumpCell(int row, int col) {
		return 0;
	}

	public int mousePressedOverBitmapOrFilterIcon(MouseEvent e, int row, int col, JTable t, int r, boolean b) {
		return 0;
	}

	public int mousePressedOverBitmap(MouseEvent e, int row, int col, JTable t, int r) {
		return 0;
	}

	public void setFinishReason(String s) {
	}

	public void setEntryReason(String s) {
	}

	/** Tells the program of the event msg on cell x, y. */
	public void sendRet(int msg, int x, int y) {
		parent.sendMsgNotifyMouse(msg, x, y, false);
	}

	public void sendRet(int msg, int x, int y, boolean wait) {
		parent.sendMsgNotifyMouse(msg, x, y, wait);
	}

	public void sendRet(int msg, int x, int y, boolean wait, boolean b, MouseEvent e) {
		parent.sendMsgNotifyMouse(msg, x, y, wait);
	}

	public void sendRetDragEvent(int msg) {
		sendRet(msg, lastColDragged, lastRowDragged);
	}

	public void sendMsgNotifyMouseData1Data2(int row, int col) {
	}

	public int getBeginDrag() {
		return beginDrag;
	}

	public void setBeginDrag(int b) {
		beginDrag = b;
	}

	public void setBeginDrag(boolean b, int row, int col, int col2) {
		beginDrag = b ? 10 : 0;
		setLastRowColDragged(row, col);
	}

	public int getLastRowDragged() {
		return lastRowDragged;
	}

	public int getLastColDragged() {
		return lastColDragged;
	}

	public void setLastRowColDragged(int row, int col) {
		lastRowDragged = row;
		lastColDragged = col;
	}

	/** The drag has moved to another cell: true when it has. */
	public boolean changeRowColDragged(int row, int col) {
		boolean b = row != lastRowDragged || col != lastColDragged;
		setLastRowColDragged(row, col);
		return b;
	}

	public void setLastColCursor(int col) {
	}

	public void setLastRowCursor(int row) {
	}

	public void repaintCorner00Element(int idx, int row, int col, boolean b) {
		repaint();
	}

	public Rectangle internalgetBounds() {
		return getBounds();
	}

	public void isingridrect(Point p) {
	}

	public void modifyDisplayColumn(int idx, int col, int delta) {
	}

	public void modifyDisplayColumn(int idx, int col) {
	}

	public void setULC(int idx, int width, int w00, TableColumnModel cm) {
	}
}
