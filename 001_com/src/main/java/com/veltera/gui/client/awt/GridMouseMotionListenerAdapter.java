/*
 * Maps each mouse move or drag to a clamped column and row of the GridViewS and drives the
 * parent's drag state. Both handlers first resolve the position into the numcol, numrow and
 * isHeader fields and stop if jumpCell returns 2. During a drag the parent may claim the event
 * through isDraggedOver. Otherwise, when no drag is active, the first event asks the parent to
 * start one and returns if it did. Later events send a drag code only when changeRowColDragged
 * reports that the cell changed. mouseReleased in GridMouseListenerAdapter ends the drag.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.Constants;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

class GridMouseMotionListenerAdapter
    implements MouseMotionListener, Constants, GridConstant
{
    GridViewS parent;

    String type;

    boolean isHeader;

    private GridJTable tab;

    private int numcol = -1;

    private int numrow = -1;

    GridMouseMotionListenerAdapter(GridViewS p, String t, GridJTable tb)
    {
        parent = p;
        type = t;
        tab = tb;
    }

    /**
     * Same column lookup as in the press listener, but a pointer left of all columns is clamped to
     * column 0.
     */
    public int getcolumnnum(MouseEvent e)
    {
        TableColumnModel columnModel = tab.getColumnModel();
        int viewColumn = columnModel
            .getColumnIndexAtX(e.getX() + parent.getLeftShift());
        if (viewColumn < 0)
            viewColumn = 0;
        numcol = viewColumn;
        return viewColumn;
    }

    /**
     * Uses the same heading-band rule as the press listener, then clamps the row: negatives become
     * 0, and values above getRowCount become rowCount + headings - 1. Example: rowCount 10 with 1
     * heading turns 12 into 10.
     */
    public int getrownum(MouseEvent e)
    {
        int rownum = 0;

        if (parent.getNumColHeadings() > 0
            && e.getY() < parent.getNumColHeadings()
                    * (parent.getRowHeightData() + parent
                    .getRowHeightDividers()))
        {
            rownum = parent.getNumRowFromPixel(e.getY());
        }
        else
        {
            rownum = parent.getNumRowFromPixel(e.getY()
                    + parent.getTopShift());
        }

        if (rownum < 0)
        {
            rownum = 0;
        }
        else if (rownum > parent.getRowCount())
        {
            rownum = parent.getRowCount()
                    + parent.getNumColHeadings() - 1;
        }

        numrow = rownum;
        if (rownum < parent.getNumColHeadings())
        {
            isHeader = true;
        }
        else
        {
            isHeader = false;
        }

        return rownum;
    }

    /**
     * Builds a debug string and, as a side effect, updates numcol, numrow and isHeader.
     */
    public String inizio(MouseEvent e)
    {
        String Return = new String();
        Return = " CLICK [" + e.getClickCount() + "] COLONNA ["
                + getcolumnnum(e) + "]" + " ROW [" + getrownum(e)
                + "]";

        return Return;
    }

    @Override
	public void mouseMoved(MouseEvent e)
    {
        getcolumnnum(e);
        getrownum(e);
        if (parent.jumpCell(numrow, numcol) == 2)
        {
            e.consume();
            return;
        }
        if (parent.style_REORDERING_COLUMNS)
        {

        }
    }

    @Override
	public void mouseDragged(MouseEvent e)
    {
        getcolumnnum(e);
        getrownum(e);
        if (parent.jumpCell(numrow, numcol) == 2)
        {
            e.consume();
            return;
        }

        if (parent.isDraggedOver(e.getX(), e.getY(), numcol, numrow,
            isHeader, e) == true)
        {
            return;
        }
        boolean changerowcol;
        int dragtype = 0;
        boolean isHeaderLoc = isHeader;
        // The parent can mark a data position as a heading through isInHeader.
        if (parent.isInHeader(numrow, numcol) == true)
        {
            isHeaderLoc = true;
        }

        dragtype = parent.getBeginDrag();
        // Without an active drag this event only asks the parent to begin one, and it returns as
        // soon as a non-zero drag type is recorded.
        if (dragtype == 0)
        {
            parent.setBeginDrag(isHeaderLoc, numrow, numcol, tab
                .convertColumnIndexToModel(numcol));
            if ((dragtype = parent.getBeginDrag()) != 0)
            {
                return;
            }
        }
        changerowcol = parent.changeRowColDragged(numrow, numcol);

        // Type 10 sends 16405 with the column and row 0, and type 20 sends 16405 with column 0 and
        // the row. Any other type on a data cell moves the cursor there and sends 16404.
        if (dragtype != 0 && changerowcol)
        {

            if (parent.getBeginDrag() == 10)
            {
                parent.sendRetDragEvent(16405, numcol, 0, tab
                    .convertColumnIndexToModel(numcol), 0);
            }
            else if (parent.getBeginDrag() == 20)
            {

                parent.sendRetDragEvent(16405, 0, numrow, 0, numrow);

            }
            else if (isHeaderLoc == false)
            {
                parent.setLastColCursor(tab
                        .convertColumnIndexToModel(numcol));
                parent.setLastRowCursor(numrow);
                parent.sendRetDragEvent(16404, numcol, numrow, tab
                    .convertColumnIndexToModel(numcol), numrow);

            }
        }

    }

}
