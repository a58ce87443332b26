/*
 * Turns mouse presses, releases and clicks on a GridJTable into numeric event codes sent to the
 * owning GridViewS through sendRet and sendRetDragEvent. The press, release and click handlers
 * each start with inizio, which resolves the pointer to a column and a grid row and stores them,
 * with the header flag, in fields the rest of the handler reads. When jumpCell returns 2 the event
 * is consumed and nothing else happens. Presses record the cursor cell and report image hits,
 * releases finish a drag whose kind the parent keeps in getBeginDrag and then reset it, and clicks
 * report heading clicks and double clicks.
 */
package com.veltera.gui.client.awt;

import com.veltera.gui.Constants;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

class GridMouseListenerAdapter
    implements MouseListener, Constants, GridConstant
{
	
    private GridJTable tab;

    String type;

    private int numcol = -1;

    private int numrow = -1;

    private boolean isHeader = false;

    private int numcolorig = -1;

    private int numroworig = -1;

    GridViewS parent;

    GridMouseListenerAdapter(GridViewS p, String t, GridJTable tb)
    {
        parent = p;
        type = t;
        tab = tb;
    }

    /**
     * Finds the column under the pointer by adding the parent's left shift to X before asking the
     * column model. The model index is computed first and then replaced, so numcol and numcolorig
     * both end up holding the view index. Callers call convertColumnIndexToModel themselves when
     * they need the model column.
     */
    public void getcolumnnum(MouseEvent e)
    {
        TableColumnModel columnModel = tab.getColumnModel();
        int viewColumn = columnModel
            .getColumnIndexAtX(e.getX() + parent.getLeftShift());
        numcol = tab.convertColumnIndexToModel(viewColumn);
        numcolorig = numcol;
        numcolorig = viewColumn;
        numcol = viewColumn;
    }

    /**
     * Inside the heading band, which is the number of headings times (data row height + divider
     * height), Y is mapped without the top shift. Anywhere else the top shift is added first.
     * Example: 1 heading, row height 20 and divider 1 give a band of 21, so y=15 maps unshifted.
     * isHeader is true when the resulting row is below the heading count.
     */
    public void getrownum(MouseEvent e)
    {
        if (parent.getNumColHeadings() > 0
            && e.getY() < parent.getNumColHeadings()
                    * (parent.getRowHeightData() + parent
                    .getRowHeightDividers()))
        {
            numrow = parent.getNumRowFromPixel(e.getY());
        }
        else
        {
            numrow = parent.getNumRowFromPixel(e.getY()
                    + parent.getTopShift());
        }

        numroworig = numrow;
        if (numrow < parent.getNumColHeadings())
        {
            isHeader = true;
        }
        else
        {
            isHeader = false;
        }
    }

    public String inizio(MouseEvent e)
    {
        return inizio(e, false);
    }

    /**
     * Resolves the column, then the row, and builds a debug string from them. When print is true
     * the string is also written to standard output.
     */
    public String inizio(MouseEvent e, boolean print)
    {
        getcolumnnum(e);
        getrownum(e);
        String Return = new String();
        Return = " CLICK [" + e.getClickCount() + "] COLONNA ["
                + numcol + "]" + " ROW [" + numrow + "]"
                + " COLORIG [" + numcolorig + "]" + " ROWORIG ["
                + numroworig + "]";
        if (print)
        {
            System.out.println(Return);
        }

        return Return;
    }

    @Override
	public void mousePressed(MouseEvent e)
    {
        int colselected = -1;
        int rowselected = -1;

        int rowsel;
        int colsel;

        inizio(e);

        boolean isHeaderLoc = isHeader;

        if (parent.jumpCell(numrow, numcol) == 2)
        {
            e.consume();
            return;
        }

        // mousePressedOverBitmap reads prop_X and prop_Y, so they must be set from this event
        // before the image test below.
        parent.prop_Y = numrow;
        parent.prop_X = tab.convertColumnIndexToModel(numcol);

        // The press of a double click only records the position, because double-click actions are
        // sent from mouseClicked.
        if (e.getClickCount() == 2)
        {
            return;
        }

        // With row headings on, model column 0 of a data row is treated as a heading cell.
        if (isHeader == false
                && tab.convertColumnIndexToModel(numcol) == 0
                && parent.style_ROW_HEADINGS)
            isHeaderLoc = true;

        colselected = tab.getSelectedColumn();
        rowselected = tab.getSelectedRow();

        if (mousePressedOverBitmap(e, isHeaderLoc))
        {
            parent.sendRet(16400, numcol, numrow);
        }

        if (isHeaderLoc == false)
        {
            parent
                .setLastColCursor(tab
                        .convertColumnIndexToModel(numcol));
            parent.setLastRowCursor(numrow);
        }

        // For data cells the finish reason is set to "-3" only when none is set yet, and then
        // 16396 is sent with the view column and row.
        if (isHeaderLoc == false)
        {
            rowsel = rowselected;
            colsel = colselected;
            if (parent.isFinishReasonNull())
            {
                parent.setFinishReason(String.valueOf(-3));
            }
            parent.sendRet(16396, numcol, numrow);
        }
        tab.repaint();
    }

    @Override
	public void mouseReleased(MouseEvent e)
    {
        inizio(e);
        int dragtype = 0;

        boolean isHeaderLoc = isHeader;

        if (parent.jumpCell(numrow, numcol) == 2)
        {
            e.consume();
            return;
        }

        // A double-click release clears the entry reason and skips drag completion.
        if (e.getClickCount() == 2)
        {
            parent.setEntryReason(null);
            return;
        }

        if (isHeader == false
                && tab.convertColumnIndexToModel(numcol) == 0
                && parent.style_ROW_HEADINGS)
        {
            isHeaderLoc = true;
        }
        dragtype = parent.getBeginDrag();

        // Drag type 40 with a dragged column other than the -99 sentinel updates that column's
        // display and sends 16410 with its width in characters. Types 10 and 20 send 16409 and
        // type 30 sends 16407, each with the last dragged column and row twice.
        if (dragtype == 40)
        {
            if (parent.getLastColDragged() != -99)
            {
                parent.modifyDisplayColumn(parent
                    .getLastColDragged());
                parent.sendRet(16410, parent.getLastColDragged(), parent
                    .getColWidthInChar(parent
                        .getLastColDragged()));
            }
        }

        else if (dragtype == 10
                || dragtype == 20)
        {
            parent.sendRetDragEvent(16409, parent.getLastColDragged(),
                    parent.getLastRowDragged(), parent
                            .getLastColDragged(), parent
                            .getLastRowDragged());
        }
        else if (dragtype == 30)
        {
            parent.sendRetDragEvent(16407, parent.getLastColDragged(),
                    parent.getLastRowDragged(), parent
                            .getLastColDragged(), parent
                            .getLastRowDragged());
        }

        // Any finished drag resets the drag type to 0 and the dragged position to -99, -99, so the
        // next drag starts from a clean state.
        if (dragtype != 0)
        {
            parent.setBeginDrag(0);
            parent.setLastRowColDragged(-99, -99);
        }
    }

    @Override
	public void mouseEntered(MouseEvent e)
    {

    }

    @Override
	public void mouseExited(MouseEvent e)
    {

    }

    /**
     * Looks up the cell at prop_X/prop_Y, so the caller must update those first. It tests whether
     * the scroll-shifted pointer lies in that cell's image rectangle for heading or data mode, and
     * returns false when there is no cell.
     */
    public boolean mousePressedOverBitmap(MouseEvent e,
            boolean isHeaderLoc)
    {
        boolean Return = false;
        GridCell agc = parent.getCell(parent.prop_X, parent.prop_Y);
        if (agc != null)
        {
            if (agc.getImageCoord(isHeaderLoc).contains(
                e.getX() + parent.getLeftShift(),
                e.getY() + parent.getTopShift()) == true)
            {
                Return = true;
            }
        }
        return Return;
    }

    @Override
	public void mouseClicked(MouseEvent e)
    {
        int protvalue = 0;
        inizio(e);
        boolean isHeaderLoc = isHeader;

        // protvalue keeps the jumpCell result, because a data double click is reported only when
        // it was 0.
        if ((protvalue = parent.jumpCell(numrow, numcol)) == 2)
        {
            e.consume();
            return;
        }

        if (isHeader == false
                && tab.convertColumnIndexToModel(numcol) == 0
                && parent.style_ROW_HEADINGS)
        {
            isHeaderLoc = true;
        }

        // A double click over the image sends 16401. A heading double click clears the drag region
        // and sends 16403, and a data double click not over the image sends 16392.
        if (e.getClickCount() == 2)
        {
            boolean overbmp = false;
            if (overbmp = mousePressedOverBitmap(e, isHeaderLoc))
            {
                parent.sendRet(16401, numcol, numrow);

            }

            if (isHeaderLoc == true)
            {
                parent.setBeginDragRegion(-1, -1);
                parent.sendRet(16403, numcol, numrow);
            }
            else if (protvalue == 0 && !overbmp)
            {
                parent.sendRet(16392, numcol, numrow);
            }
        }
        else
        {

            // A single click is reported only on headings, as 16402 after the drag region is
            // cleared to -1, -1.
            if (isHeaderLoc == true)
            {
                parent.setBeginDragRegion(-1, -1);
                parent.sendRet(16402, numcol, numrow);
            }
        }
    }

}
