package com.veltera.gui.client.swing;

import com.veltera.gui.client.swing.treetable.JTreeTable;
import com.veltera.gui.client.swing.treetable.TreeTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.tree.TreeNode;

/**
 * The table form of a tree view (the TABLE-VIEW style): a tree table whose first column is the
 * TreeView and whose other columns show the nodes' other texts (column k the node's text k).
 * DISPLAY-COLUMNS give the columns' starts in characters, the alignments ("L", "C", "R") and
 * headings are set by column.
 */
public class TreeTableView extends JTreeTable {
	private static final long serialVersionUID = 1L;

	private final IsTreeViewModel model;
	private int columnCount = 1;
	private int[] displayColumns = new int[0];
	private String[] columnNames = new String[0];
	private String[] alignments = new String[0];
	private final Vector<TableColumn> hidden = new Vector<TableColumn>();
	private JTableHeader header;
	private boolean centerHeadings, tiledHeadings, sortableColumns;
	private boolean lmOnColumns = true, headingMenuPopup, changedRowSelection;
	private Color headingBackground, headingForeground, rolloverForeground, rolloverBackground;
	private int rolloverColumn = -1;
	private int virtualWidth;
	private int[] origWidths;
	private int[] sortTypes = new int[0];
	private boolean[] sortAscending = new boolean[0];

	public TreeTableView(TreeView treeView, IsTreeViewModel model) {
		super(treeView, model);
		this.model = model;
		model.setTreeTableModel(new Columns());
		((AbstractTableModel) getModel()).fireTableStructureChanged();
		header = getTableHeader();
		header.setDefaultRenderer(new HeadingRenderer(header.getDefaultRenderer()));
		header.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
					if (headingMenuPopup) getHeaderPopup().show(header, e.getX(), e.getY());
				}
				else if (sortableColumns && e.getClickCount() == 1) {
					int c = columnAtPoint(e.getPoint());
					if (c >= 0) sortBy(convertColumnIndexToModel(c));
				}
			}
		});
		getSelectionModel().addListSelectionListener(e -> changedRowSelection = true);
	}

	public TreeView getTree() {
		return (TreeView) tree;
	}

	/** The node's texts as the columns of the table; the tree's model answers the rest. */
	private class Columns implements TreeTableViewModel {
		public Object getChild(Object parent, int index) {
			return null;
		}

		public int getChildCount(Object parent) {
			return -1;
		}

		public int getIndexOfChild(Object parent, Object child) {
			return -1;
		}

		public int[] nodesChanged(TreeNode parent, int[] childIndices) {
			return null;
		}

		public int[] nodesWereInserted(TreeNode parent, int[] childIndices) {
			return null;
		}

		public int[] nodesWereRemoved(TreeNode parent, int[] childIndices, Object[] removedChildren) {
			return null;
		}

		public int getColumnCount() {
			return columnCount;
		}

		public Class getColumnClass(int column) {
			return column == 0 ? TreeTableModel.class : String.class;
		}

		public Object getValueAt(Object node, int column) {
			return node instanceof TreeViewNode ? ((TreeViewNode) node).getText(column) : null;
		}

		public boolean isCellEditable(Object node, int column) {
			return column == 0;
		}
	}

	/** Headings with their colours, font, centering and the column the mouse is over. */
	private class HeadingRenderer implements TableCellRenderer {
		private final TableCellRenderer r;

		HeadingRenderer(TableCellRenderer r) {
			this.r = r;
		}

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column) {
			Component c = r.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			boolean roll = column == rolloverColumn;
			Color bg = roll && rolloverBackground != null ? rolloverBackground : headingBackground;
			Color fg = roll && rolloverForeground != null ? rolloverForeground : headingForeground;
			if (bg != null) c.setBackground(bg);
			if (fg != null) c.setForeground(fg);
			if (c instanceof JLabel) {
				((JLabel) c).setOpaque(bg != null || tiledHeadings);
				((JLabel) c).setHorizontalAlignment(centerHeadings ? SwingConstants.CENTER : SwingConstants.LEADING);
			}
			return c;
		}
	}

	/** Columns made again from the model keep their names, widths and alignments. */
	public void createDefaultColumnsFromModel() {
		super.createDefaultColumnsFromModel();
		if (columnNames == null) return; // while the table is made
		hidden.clear();
		int cw = getFontMetrics(getFont()).charWidth('0');
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn tc = getColumnModel().getColumn(i);
			tc.setHeaderValue(i < columnNames.length && columnNames[i] != null ? columnNames[i] : "");
			int start = i == 0 ? 1 : displayColumns[i - 1];
			if (i < displayColumns.length) {
				tc.setPreferredWidth(Math.max(1, displayColumns[i] - start) * cw);
			}
			if (i > 0 && i - 1 < alignments.length) {
				DefaultTableCellRenderer dr = new DefaultTableCellRenderer();
				String a = alignments[i - 1].toUpperCase();
				dr.setHorizontalAlignment(a.startsWith("C") ? SwingConstants.CENTER
						: a.startsWith("R") ? SwingConstants.RIGHT : SwingConstants.LEFT);
				tc.setCellRenderer(dr);
			}
		}
		origWidths = null;
	}

	/** The columns start at these characters: the table has one column more than cols. */
	public void setDisplayColumns(int[] cols, int[] sortTypes, boolean[] ascending) {
		displayColumns = cols;
		columnCount = cols.length + 1;
		setSortTypes(sortTypes, ascending);
		((AbstractTableModel) getModel()).fireTableStructureChanged();
	}

	public void setSortTypes(int[] sortTypes, boolean[] ascending) {
		this.sortTypes = sortTypes;
		this.sortAscending = ascending;
	}

	/** A SORT-TYPES entry: its number the kind (0 text, 1 number), "D" descending. */
	public static int[] getSortType(String s) {
		String d = s.replaceAll("[^0-9]", "");
		return new int[] {d.length() > 0 ? Integer.parseInt(d) : 0,
				s.toUpperCase().indexOf('D') >= 0 ? 0 : 1};
	}

	public void setAlignments(String[] a) {
		alignments = a;
		createDefaultColumnsFromModel();
	}

	public void setColumnName(int column, String name) {
		if (column >= columnNames.length) {
			String[] n = new String[column + 1];
			System.arraycopy(columnNames, 0, n, 0, columnNames.length);
			columnNames = n;
		}
		columnNames[column] = name;
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn tc = getColumnModel().getColumn(i);
			if (tc.getModelIndex() == column) tc.setHeaderValue(name);
		}
	}

	/** Hides the column of the model index. */
	public void removeColumn(int column) {
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			TableColumn tc = getColumnModel().getColumn(i);
			if (tc.getModelIndex() == column) {
				hidden.add(tc);
				removeColumn(tc);
				return;
			}
		}
	}

	/** Shows again the column of the model index. */
	public void addColumn(int column) {
		for (TableColumn tc : hidden) {
			if (tc.getModelIndex() == column) {
				hidden.remove(tc);
				addColumn(tc);
				getColumnModel().moveColumn(getColumnModel().getColumnCount() - 1,
						Math.min(column, getColumnModel().getColumnCount() - 1));
				return;
			}
		}
	}

	/** A menu of the columns: unchecking one hides it. */
	public JPopupMenu getHeaderPopup() {
		JPopupMenu pm = new JPopupMenu();
		for (int i = 1; i < columnCount; i++) {
			final int c = i;
			boolean shown = true;
			for (TableColumn tc : hidden) if (tc.getModelIndex() == c) shown = false;
			JCheckBoxMenuItem mi = new JCheckBoxMenuItem(i < columnNames.length && columnNames[i] != null
					? columnNames[i] : String.valueOf(i + 1), shown);
			mi.addActionListener(e -> {
				if (mi.isSelected()) addColumn(c);
				else removeColumn(c);
			});
			pm.add(mi);
		}
		return pm;
	}

	/** Sorts every node's children by the texts of the column, then the tree shows them again. */
	private void sortBy(int column) {
		int k = column > 0 ? column - 1 : 0;
		final boolean numeric = k < sortTypes.length && sortTypes[k] == 1;
		final boolean asc = k >= sortAscending.length || sortAscending[k];
		sortChildren((TreeViewNode) model.getRoot(), column, numeric, asc);
		getTree().tableSorted();
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	private static void sortChildren(TreeViewNode node, int column, boolean numeric, boolean asc) {
		int n = node.getChildCount(false);
		if (n == 0) return;
		Vector<TreeViewNode> v = new Vector<TreeViewNode>();
		for (java.util.Enumeration e = node.children(false); e.hasMoreElements();) {
			v.add((TreeViewNode) e.nextElement());
		}
		v.sort((a, b) -> {
			int c;
			if (numeric) {
				c = Double.compare(toNumber(a.getText(column)), toNumber(b.getText(column)));
			}
			else {
				c = a.getText(column).compareTo(b.getText(column));
			}
			return asc ? c : -c;
		});
		node.removeAllChildren();
		for (TreeViewNode c : v) {
			node.add(c);
			sortChildren(c, column, numeric, asc);
		}
	}

	private static double toNumber(String s) {
		try {
			return Double.parseDouble(s.trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setColumnHeadings(boolean b) {
		setTableHeader(b ? header : null);
		if (getParent() != null && getParent().getParent() instanceof javax.swing.JScrollPane) {
			((javax.swing.JScrollPane) getParent().getParent()).setColumnHeaderView(b ? header : null);
		}
	}

	public void setCenterHeadings(boolean b) {
		centerHeadings = b;
		header.repaint();
	}

	public void setTiledHeadings(boolean b) {
		tiledHeadings = b;
		header.repaint();
	}

	public void setReorderingColumns(boolean b) {
		header.setReorderingAllowed(b);
	}

	public void setAdjustableColumns(boolean b) {
		header.setResizingAllowed(b);
	}

	public void setSortableColumns(boolean b) {
		sortableColumns = b;
	}

	public void setLmOnColumns(boolean b) {
		lmOnColumns = b;
	}

	public void setHeadingMenuPopup(boolean b) {
		headingMenuPopup = b;
	}

	public void setHeadingBackground(Color c) {
		headingBackground = c;
		header.repaint();
	}

	public void setHeadingForeground(Color c) {
		headingForeground = c;
		header.repaint();
	}

	public void setHeadingFont(Font f) {
		header.setFont(f);
	}

	/** The heading of column (view index) drawn in the rollover colours; -1 none. */
	public void setHeadingRolloverCurrentInfo(int row, int column, Color fg, Color bg) {
		rolloverColumn = column;
		rolloverForeground = fg;
		rolloverBackground = bg;
		header.repaint();
	}

	/** The width of the table in pixels, wider than its view when set (0: as wide as the view). */
	public void setVirtualWidth(int w) {
		virtualWidth = w;
		setAutoResizeMode(w > 0 ? AUTO_RESIZE_OFF : AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		revalidate();
	}

	/** The columns' widths follow the control's: delta is its width over the first one. */
	public void setResizeWidthDelta(float delta) {
		if (!lmOnColumns) return;
		int n = getColumnModel().getColumnCount();
		if (origWidths == null || origWidths.length != n) {
			origWidths = new int[n];
			for (int i = 0; i < n; i++) origWidths[i] = getColumnModel().getColumn(i).getPreferredWidth();
		}
		for (int i = 0; i < n; i++) {
			getColumnModel().getColumn(i).setPreferredWidth(Math.round(origWidths[i] * delta));
		}
	}

	public boolean isChangedRowSelection() {
		return changedRowSelection;
	}

	public void setChangedRowSelection(boolean b) {
		changedRowSelection = b;
	}

	public java.awt.Dimension getPreferredSize() {
		java.awt.Dimension d = super.getPreferredSize();
		if (virtualWidth > d.width) d.width = virtualWidth;
		return d;
	}
}
