/*
 * Paints one data row of a GridViewS, taking the row's position and size from the clip rectangle
 * of the Graphics passed to draw. Drawing fills the column offsets into the grid's xPos vector and
 * fills the row background. It then draws each visible cell from getValueAt at its offset, with an
 * optional vertical divider, and finally the row border. The redraw flag gates painting and is
 * cleared afterwards, while invalidate and setRedraw set it again. GridViewHeader extends this
 * class and overrides positions and painting for the heading row.
 */
package com.veltera.gui.client.awt;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class GridViewRow
{
    protected GridViewS grid;

    /**
     * Row index passed to getValueAt. While it is -1, invalidate leaves the cells alone.
     */
    protected int contentsIndex = -1;

    protected Font font = new Font("Dialog",0,12); //$NON-NLS-1$

    protected FontMetrics fm;

    protected Rectangle clipRect;

    protected int x, y;

    protected int rowWidth, rowHeight;

    protected int yPos = 0;

    protected boolean widthFlag = false;

    protected boolean marginRowFlag = true;

    protected boolean showHorBorder = false;
    protected boolean showVerticalBorder = true;

    protected boolean highlight = false;

    protected boolean redraw = true;

    /**
     * Fetched again from grid.getXPos before each use and refilled in place by computeXpos.
     * Element i holds column i's left edge.
     */
    protected java.util.Vector xPos;
    
	protected java.awt.Color hlBgColor = java.awt.Color.black;
    protected java.awt.Color headerColor1 = java.awt.Color.black;
    protected java.awt.Color headerColor2 = java.awt.Color.gray;
    protected java.awt.Color headerColor3 = java.awt.Color.white;
    protected java.awt.Color headerColor4 = java.awt.Color.lightGray;
    
    public static final int HORIZONTAL_BORDER=0;
    public static final int VERTICAL_BORDER=1;
    public static final int BOTH_BORDER=2;
    
	private Color backgroundGrid = Color.red;

    public GridViewRow(GridViewS g, boolean mf)
    {
        grid = g;
        font = g.getFont();
    }
    
    public GridViewRow()
    {
    }

    public void setContentsIndex(int index)
    {
        contentsIndex = index;
    }

    /**
     * Each left edge is x plus the widths and gaps of the earlier columns. Example: x=0, widths 40
     * and 60, gaps 2 gives [0, 42].
     */
    protected void computeXpos()
    {
        int startX = x;
        xPos = grid.getXPos();
        xPos.removeAllElements();
        for (int i = 0; i < grid.getDataColumnSize(); i++)
        {
            xPos.add(new Integer(startX));
            startX += grid.getColumnWidth(i)
					+ grid.getInterstitialX(i);
        }

    }

    public void draw(Graphics g)
    {
        // widthFlag is forced true here, so painting depends only on redraw and a non-null
        // Graphics.
        widthFlag = true;
        if (redraw && g != null && widthFlag)
        {

            g.setFont(font);
            int index = 0;
            xPos = grid.getXPos();
            clipRect = g.getClipBounds();
            // The whole row geometry comes from the clip bounds, so the Graphics must already be
            // clipped to this row.
            rowHeight = clipRect.height;
            rowWidth = clipRect.width;
            x = clipRect.x;
            y = clipRect.y;

            computeXpos();

            if (marginRowFlag)
                drawMargin(g);

            // The font metrics are taken once, from the first Graphics drawn on.
            if (fm == null)
                fm = g.getFontMetrics();
            
            if (grid.style_ROW_HEADINGS)
                index = 1;

            for (; index < grid.getDataColumnSize(); index++)
            {
                if (grid.getColumnWidth(index) != 0)
                {
                    GridCell cell = grid.getValueAt(
                        contentsIndex, index);

                    // Every non-null cell gets its row and is invalidated, so the getInvalidate
                    // test below passes for all of them.
                    if (cell != null)
                    {
                        cell.setRow(contentsIndex);
                        cell.invalidate(true);
                    }

                    if (cell != null && cell.getInvalidate())
                    {
                        // The cell starts one pixel right of the column edge and is one pixel
                        // narrower, which leaves the edge for the vertical divider line.
                        int startX = ((Integer) xPos.elementAt(index))
                            .intValue() + 1;
                        int endX = ((Integer) xPos.elementAt(index))
                            .intValue()
                            + grid.getColumnWidth(index) - 1;

                        if (showVerticalBorder)
                        {
                            g.setColor(headerColor2);
                            g.drawLine(((Integer) xPos
                                .elementAt(index)).intValue(), y,
                                ((Integer) xPos.elementAt(index))
                                        .intValue(), y
                                        + rowHeight);
                        }

                        cell.draw(new Rectangle(startX, y, grid
                            .getColumnWidth(index) - 1,
                                rowHeight), g, grid
                            .getInterstitialX(index));
                    }
                }
            }
            drawBorder(g);

            redraw = false;
        }
    }

    /**
     * Draws in headerColor2: the top line only when showHorBorder is set, and the left and right
     * edges when showVerticalBorder is set.
     */
    protected void drawBorder(Graphics g)
    {
        int x1 = x + rowWidth;
        int y1 = y + rowHeight;
        g.setColor(headerColor2);
        if (showHorBorder)
            g.drawLine(x, y, x1, y);
        if (showVerticalBorder)
        {
            g.drawLine(x, y, x, y1);
            g.drawLine(x1, y, x1, y1);
        }
    }

    /**
     * Fills the row from the first column's left edge across rowWidth. It uses hlBgColor when the
     * row is highlighted, and otherwise, while redraw is set, the grid's divider foreground or
     * black.
     */
    protected void drawMargin(Graphics g)
    {
        int x0 = x + 1;
        int y0 = y + 1;
        int x1 = x + 1;
        int y1 = y + rowHeight - 1;

        xPos = grid.getXPos();

        if (xPos.size() > 2)
            x1 = ((Integer) xPos.elementAt(1)).intValue() - 1;
        

        if (highlight)
        {
            g.setColor(hlBgColor);
            g.fillRect(((Integer) xPos.elementAt(0)).intValue(), y,
                rowWidth, rowHeight);
        }
        else if (redraw)
        {
            g.setColor(java.awt.Color.lightGray);
	        if (grid.colorDIVIDER != null)
	            g.setColor(grid.getColor(grid.colorDIVIDER
	                    .getForeground()));
	        else
	            g.setColor(java.awt.Color.black);
            g.fillRect(((Integer) xPos.elementAt(0)).intValue(), y,
                rowWidth, rowHeight);
        }
    }

    /**
     * Sets redraw and passes the flag to this row's cells at indices 0 up to getNumColHeadings -
     * 1.
     */
    public void invalidate(boolean flag)
    {
        redraw = flag;
        if (contentsIndex != -1)
        {
            for (int i = 0; i < grid.getNumColHeadings(); i++)
            {
                GridCell cell = grid.getValueAt(
                    contentsIndex, i);
                if (cell != null)
                {
                    cell.invalidate(flag);
                }
            }
        }
    }
    
	public void setBackgroundGrid(java.awt.Color c) {
		backgroundGrid = c;
	}

	public void setRedraw(boolean c) {
		redraw = c;
	}

}
