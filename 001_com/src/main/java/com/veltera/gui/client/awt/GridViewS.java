package com.veltera.gui.client.awt;

import com.veltera.gui.ColorCmp;
import com.veltera.gui.RemoteRecordAccept;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Vector;

/**
 * The AWT grid, drawn by itself: a table (GridJTable) of rows (GridViewHeader for the heading
 * rows, GridViewRow for the data rows, in rowObjects) in mainsrcpanel, with a vertical scroll bar
 * for the data rows. Rows are numbered from 0, the heading rows first; columns from 0. Each
 * column starts at a display column (in characters of cellWidth pixels); the last one takes the
 * rest of the width. A mouse press on a cell moves the cursor there and is sent to the peer
 * (sendRet) as the grid's event, column and row counted from 1.
 */
public class GridViewS extends Panel
{
    protected RemoteGrid parent;

    protected boolean isEditable;

    Panel mainsrcpanel = new Panel(new BorderLayout());

    private GridJTable table;

    private JTableHeader header;

    private AbstractTableModel model = new AbstractTableModel();

    private Scrollbar vscroll = new Scrollbar(Scrollbar.VERTICAL);

    /** Row objects of the grid, the heading rows first. */
    Vector rowObjects = new Vector();

    /** The cells of the heading rows and of the data rows: a Vector of GridCell each. */
    private Vector heads = new Vector();

    private Vector data = new Vector();

    private Vector xPos = new Vector();

    /** Where each column starts, in characters from 0. */
    private int[] displayColumns = { 0 };

    private int cellWidth = 8;

    private int numColHeadings;

    private Image bim, headerIm, marginIm;

    private boolean redraw = true;

    private boolean activeAccept;

    public int prop_X, prop_Y;

    public int prop_MASS_UPDATE;

    public boolean style_ROW_HEADINGS, style_REORDERING_COLUMNS;

    public ColorCmp colorDIVIDER, colorHEADING_DIVIDER;

    private int lastColCursor = -1, lastRowCursor = -1;

    private int beginDrag;

    private int lastColDragged = -99, lastRowDragged = -99;

    private String finishReason, entryReason;

    public GridViewS(RemoteGrid p, boolean newOpt)
    {
        super(new BorderLayout());
        parent = p;
        isEditable = newOpt;
        setFont(new Font("Dialog", Font.PLAIN, 12));
        table = new GridJTable(this);
        header = new JTableHeader(this);
        model.setTable(table);
        table.addMouseListener(new GridMouseListenerAdapter(this, "table", table));
        table.addMouseMotionListener(new GridMouseMotionListenerAdapter(this, "table", table));
        vscroll.addAdjustmentListener(new AdjustmentListener()
        {
            public void adjustmentValueChanged(AdjustmentEvent e)
            {
                setBim(null);
                setMarginIm(null);
                table.repaint();
            }
        });
        mainsrcpanel.add(table, BorderLayout.CENTER);
        mainsrcpanel.add(vscroll, BorderLayout.EAST);
        add(mainsrcpanel, BorderLayout.CENTER);
    }

    public GridJTable getJTable()
    {
        return table;
    }

    public AbstractTableModel getModel()
    {
        return model;
    }

    public void setActiveAccept(boolean b)
    {
        activeAccept = b;
    }

    public boolean getActiveAccept()
    {
        return activeAccept;
    }

    public void setFont(Font f)
    {
        super.setFont(f);
        for (int i = 0; i < rowObjects.size(); i++)
            ((GridViewRow) rowObjects.elementAt(i)).font = f;
    }

    public void setCellWidth(int w)
    {
        cellWidth = w;
    }

    // The contents

    /** The columns start at these characters (from 0). */
    public void setDisplayColumns(int[] cols)
    {
        displayColumns = cols.length > 0 ? cols : new int[] { 0 };
        model.fireTableStructureChanged();
    }

    public void setNumColHeadings(int n)
    {
        numColHeadings = n;
    }

    public int getNumColHeadings()
    {
        return numColHeadings;
    }

    /** A record of cells: a heading row while the headings are not all there, else a data row. */
    public void addRow(String[] texts)
    {
        Vector cells = new Vector();
        for (int i = 0; i < texts.length; i++)
            cells.addElement(new GridCell(this, i, texts[i]));
        if (heads.size() < numColHeadings)
        {
            heads.addElement(cells);
            rowObjects.insertElementAt(new GridViewHeader(this, getMarginFlag()), heads.size() - 1);
            model.fireTableStructureChanged();
        }
        else
        {
            data.addElement(cells);
            model.fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }
    }

    /** The data rows go, the headings stay. */
    public void reset()
    {
        data.removeAllElements();
        rowObjects.setSize(heads.size());
        lastRowCursor = -1;
        model.fireTableDataChanged();
    }

    public int getRowCount()
    {
        return data.size();
    }

    public int getDataColumnSize()
    {
        return displayColumns.length;
    }

    /** The cell of column x, row y (headings first); null where there is none. */
    public GridCell getCell(int x, int y)
    {
        return getValueAt(y, x);
    }

    public GridCell getValueAt(int row, int col)
    {
        Vector rows = heads;
        if (row >= numColHeadings)
        {
            rows = data;
            row -= numColHeadings;
        }
        if (row < 0 || row >= rows.size() || col < 0)
            return null;
        Vector cells = (Vector) rows.elementAt(row);
        return col < cells.size() ? (GridCell) cells.elementAt(col) : null;
    }

    public Object getValueAtHead(int row, int col)
    {
        return row < numColHeadings ? getValueAt(row, col) : null;
    }

    /** The text of a cell is set and its row drawn again. */
    public void setCellText(int x, int y, String t)
    {
        GridCell c = getCell(x, y);
        c.setText(t);
        if (y < numColHeadings)
        {
            setHeaderIm(null);
            table.repaint();
        }
        else
        {
            model.fireTableCellUpdated(y - numColHeadings, x);
        }
    }

    // The sizes

    public boolean getMarginFlag()
    {
        return true;
    }

    public Vector getXPos()
    {
        return xPos;
    }

    public int getColumnWidth(int i)
    {
        if (i < 0 || i >= displayColumns.length)
            return 0;
        if (i + 1 < displayColumns.length)
            return (displayColumns[i + 1] - displayColumns[i]) * cellWidth - getInterstitialX(i);
        // the last column: the rest of the table
        int w = table.getWidth() - displayColumns[i] * cellWidth;
        return Math.max(w, 4 * cellWidth);
    }

    public int getColWidth(int i)
    {
        return getColumnWidth(i);
    }

    public int getColWidthInChar(int i)
    {
        return (getColumnWidth(i) + getInterstitialX(i)) / cellWidth;
    }

    /** The display column of col follows its width now (the next columns move) and is drawn again. */
    public void modifyDisplayColumn(int col)
    {
        if (col < 0 || col + 1 >= displayColumns.length)
            return;
        int d = displayColumns[col] + getColWidthInChar(col) - displayColumns[col + 1];
        for (int i = col + 1; i < displayColumns.length; i++)
            displayColumns[i] += d;
        header.resizeAndRepaint();
    }

    public int getInterstitialX(int i)
    {
        return 1;
    }

    public int getInterstitialY(int i)
    {
        return 1;
    }

    public int getRowHeightData()
    {
        return getFontMetrics(getFont()).getHeight() + 2;
    }

    public int getRowHeightDividers()
    {
        return getInterstitialY(0);
    }

    /** The row at y of the table (rows numbered from 0, headings first). */
    public int getNumRowFromPixel(int y)
    {
        return y / (getRowHeightData() + getRowHeightDividers());
    }

    /** The table is not scrolled sideways: its columns start at x 0. */
    public int getLeftShift()
    {
        return 0;
    }

    /** The pixels of the data rows scrolled off the top. */
    public int getTopShift()
    {
        return vscroll.getValue() * (getRowHeightData() + getRowHeightDividers());
    }

    /** The scroll bar spans the data rows; it shows as many as fit under the headings. */
    public void computeVScroll()
    {
        int step = getRowHeightData() + getRowHeightDividers();
        int visible = Math.max(1, (table.getHeight() - numColHeadings * step) / step);
        int rows = getRowCount();
        vscroll.setValues(Math.min(vscroll.getValue(), Math.max(0, rows - visible)), visible, 0,
                Math.max(rows, visible));
    }

    public Color getColor(int idx)
    {
        try
        {
            return parent.getGuiFactory().getColor(idx);
        }
        catch (IOException e)
        {
            return Color.black;
        }
    }

    // The drawing

    public Image getBim()
    {
        return bim;
    }

    public void setBim(Image i)
    {
        bim = i;
    }

    public Image getHeaderIm()
    {
        return headerIm;
    }

    public void setHeaderIm(Image i)
    {
        headerIm = i;
    }

    public Image getMarginIm()
    {
        return marginIm;
    }

    public void setMarginIm(Image i)
    {
        marginIm = i;
    }

    public void setRedraw(boolean b)
    {
        redraw = b;
    }

    /** Every row (and its cells) is drawn again, or none. */
    public void invalidate(boolean flag)
    {
        for (int i = 0; i < rowObjects.size(); i++)
            ((GridViewRow) rowObjects.elementAt(i)).invalidate(flag);
        redraw = flag;
    }

    public void doLayout()
    {
        super.doLayout();
        mainsrcpanel.doLayout();
        computeVScroll();
        setBim(null);
        setMarginIm(null);
        setHeaderIm(null);
    }

    // The cursor and the mouse

    /** 2: there is no cell at row, col (the mouse's event is dropped); 0: there is. */
    public int jumpCell(int row, int col)
    {
        if (row < 0 || row >= numColHeadings + getRowCount() || col < 0
                || col >= getDataColumnSize())
            return 2;
        return 0;
    }

    public int getLastColCursor()
    {
        return lastColCursor;
    }

    public int getLastRowCursor()
    {
        return lastRowCursor;
    }

    public void setLastColCursor(int c)
    {
        lastColCursor = c;
        invalidateRow(lastRowCursor);
    }

    public void setLastRowCursor(int r)
    {
        invalidateRow(lastRowCursor);
        lastRowCursor = r;
        invalidateRow(r);
    }

    private void invalidateRow(int r)
    {
        if (r >= numColHeadings && r < rowObjects.size())
            ((GridViewRow) rowObjects.elementAt(r)).invalidate(true);
    }

    public boolean isInHeader(int row, int col)
    {
        return row < numColHeadings || (style_ROW_HEADINGS && col == 0);
    }

    public boolean isFinishReasonNull()
    {
        return finishReason == null;
    }

    public void setFinishReason(String s)
    {
        finishReason = s;
    }

    public void setEntryReason(String s)
    {
        entryReason = s;
    }

    /** A drag begun on the grid: none of its kinds (10, 20, 30, 40) is allowed to this grid. */
    public void setBeginDrag(boolean isHeader, int row, int col, int modelCol)
    {
        beginDrag = 0;
    }

    public void setBeginDrag(int t)
    {
        beginDrag = t;
    }

    public int getBeginDrag()
    {
        return beginDrag;
    }

    public void setBeginDragRegion(int row, int col)
    {
        if (row < 0 || col < 0)
            beginDrag = 0;
    }

    public boolean isDraggedOver(int x, int y, int col, int row, boolean isHeader, MouseEvent e)
    {
        return false;
    }

    /** The cell under a drag is kept; true when it is another than before. */
    public boolean changeRowColDragged(int row, int col)
    {
        if (row == lastRowDragged && col == lastColDragged)
            return false;
        setLastRowColDragged(row, col);
        return true;
    }

    public void setLastRowColDragged(int row, int col)
    {
        lastRowDragged = row;
        lastColDragged = col;
    }

    public int getLastColDragged()
    {
        return lastColDragged;
    }

    public int getLastRowDragged()
    {
        return lastRowDragged;
    }

    // The events

    /** The grid's event at column col, row row (from 0) goes out through processEvent. */
    public void sendRet(int event, int col, int row)
    {
        sendRetDragEvent(event, col, row, col, row);
    }

    public void sendRetDragEvent(int event, int col, int row, int modelCol, int modelRow)
    {
        processEvent(new GridViewEvent(this, new RemoteRecordAccept(6, 96, event,
                (short) (modelCol + 1), modelRow + 1, false, true, true)));
    }

    /** An event sent: the peer gets it. */
    public void sendRet(GridViewEvent gve)
    {
        parent.gridSendReceive(gve);
    }
}
