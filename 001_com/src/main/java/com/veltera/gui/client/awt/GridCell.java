package com.veltera.gui.client.awt;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * One cell of the grid: its text, drawn in the rectangle its row gives it. A data cell is
 * white, the cursor's cell dark with light text; a heading cell lies on its row's band.
 */
public class GridCell
{
    private GridViewS grid;

    private String text;

    private int row = -1;

    private int column;

    private boolean inHeader = false;

    private boolean invalid = true;

    public GridCell(GridViewS g, int col, String t)
    {
        grid = g;
        column = col;
        text = t;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String t)
    {
        text = t;
        invalid = true;
    }

    public void setRow(int r)
    {
        row = r;
    }

    public void setInHeader(boolean b)
    {
        inHeader = b;
    }

    public void invalidate(boolean flag)
    {
        invalid = flag;
    }

    public boolean getInvalidate()
    {
        return invalid;
    }

    /** The area of the cell's bitmap; a cell of text has none. */
    public Rectangle getImageCoord(boolean isHeader)
    {
        return new Rectangle();
    }

    public void draw(Rectangle r, Graphics g, int interstitial)
    {
        if (!invalid)
            return;
        Graphics cg = g.create();
        cg.clipRect(r.x, r.y, r.width, r.height);
        boolean cursor = !inHeader && row == grid.getLastRowCursor()
                && column == grid.getLastColCursor();
        if (!inHeader)
        {
            cg.setColor(cursor ? new Color(0, 0, 128) : Color.white);
            cg.fillRect(r.x, r.y, r.width, r.height);
        }
        cg.setColor(cursor ? Color.white : Color.black);
        cg.setFont(grid.getFont());
        FontMetrics fm = cg.getFontMetrics();
        cg.drawString(text, r.x + 2,
                r.y + (r.height + fm.getAscent() - fm.getDescent()) / 2);
        cg.dispose();
        invalid = false;
    }
}
