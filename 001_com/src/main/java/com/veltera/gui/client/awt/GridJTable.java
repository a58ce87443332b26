package com.veltera.gui.client.awt;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The table of a grid, drawn by the grid's rows: the heading rows stay at the top (image
 * headerIm), the data rows below them move with the vertical scroll (image bim), the band under
 * the last row is the margin (marginIm). A row draws only when it was invalidated; an image set
 * to null is drawn again whole.
 */
public class GridJTable extends Canvas
{
    private GridViewS grid;

    private TableColumnModel columnModel;

    public GridJTable(GridViewS g)
    {
        grid = g;
        columnModel = new TableColumnModel(g);
    }

    public GridViewS getGrid()
    {
        return grid;
    }

    public TableColumnModel getColumnModel()
    {
        return columnModel;
    }

    /** Columns keep their order: the view index is the model index. */
    public int convertColumnIndexToModel(int viewColumn)
    {
        return viewColumn;
    }

    public int getSelectedColumn()
    {
        return grid.getLastColCursor();
    }

    public int getSelectedRow()
    {
        return grid.getLastRowCursor();
    }

    /** The table is drawn again at the next paint (the rows invalidated). */
    public void invalidate(boolean flag)
    {
        grid.setRedraw(flag);
    }

    public void update(Graphics g)
    {
        paint(g);
    }

    public void paint(Graphics g)
    {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0)
            return;
        int step = grid.getRowHeightData() + grid.getRowHeightDividers();
        int heads = grid.getNumColHeadings();
        int headH = heads * step;
        int endY = (heads + grid.getRowCount()) * step - grid.getTopShift();
        Image bim = grid.getBim();
        if (bim == null || bim.getWidth(null) != w || bim.getHeight(null) != h)
        {
            bim = createImage(w, h);
            Graphics bg = bim.getGraphics();
            bg.setColor(Color.black);
            bg.fillRect(0, 0, w, h);
            bg.dispose();
            grid.setBim(bim);
            for (int i = heads; i < grid.rowObjects.size(); i++)
                ((GridViewRow) grid.rowObjects.elementAt(i)).invalidate(true);
        }
        Graphics bg = bim.getGraphics();
        for (int i = heads; i < grid.rowObjects.size(); i++)
        {
            int y = i * step - grid.getTopShift();
            if (y + step <= headH || y >= h)
                continue;
            GridViewRow row = (GridViewRow) grid.rowObjects.elementAt(i);
            row.setContentsIndex(i);
            Graphics rg = bg.create();
            rg.clipRect(0, y, w, grid.getRowHeightData());
            row.draw(rg);
            rg.dispose();
        }
        bg.dispose();
        g.drawImage(bim, 0, 0, null);

        Image marginIm = grid.getMarginIm();
        int mh = h - Math.max(endY, headH);
        if (mh > 0)
        {
            if (marginIm == null || marginIm.getWidth(null) != w
                    || marginIm.getHeight(null) != mh)
            {
                marginIm = createImage(w, mh);
                Graphics mg = marginIm.getGraphics();
                mg.setColor(grid.getBackground() != null ? grid.getBackground()
                        : Color.lightGray);
                mg.fillRect(0, 0, w, mh);
                mg.dispose();
                grid.setMarginIm(marginIm);
            }
            g.drawImage(marginIm, 0, h - mh, null);
        }

        if (headH > 0)
        {
            Image headerIm = grid.getHeaderIm();
            if (headerIm == null || headerIm.getWidth(null) != w)
            {
                headerIm = createImage(w, headH);
                grid.setHeaderIm(headerIm);
                for (int i = 0; i < heads && i < grid.rowObjects.size(); i++)
                    ((GridViewRow) grid.rowObjects.elementAt(i)).invalidate(true);
            }
            Graphics hg = headerIm.getGraphics();
            for (int i = 0; i < heads && i < grid.rowObjects.size(); i++)
            {
                GridViewHeader head = (GridViewHeader) grid.rowObjects.elementAt(i);
                head.setContentsIndex(i);
                Graphics rg = hg.create();
                rg.clipRect(0, i * step, w, step);
                head.draw(rg, new java.awt.Rectangle(0, i * step, w, step));
                rg.dispose();
            }
            hg.dispose();
            g.drawImage(headerIm, 0, 0, null);
        }
        grid.setRedraw(false);
    }
}
