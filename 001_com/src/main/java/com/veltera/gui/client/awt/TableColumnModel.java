package com.veltera.gui.client.awt;

/**
 * The columns of a grid's table, laid side by side from x 0: each its width and its
 * interstitial.
 */
public class TableColumnModel
{
    private GridViewS grid;

    public TableColumnModel(GridViewS g)
    {
        grid = g;
    }

    /** The column at x (table coordinates), -1 past the last one. */
    public int getColumnIndexAtX(int x)
    {
        int startX = 0;
        if (x < 0)
            return -1;
        for (int i = 0; i < grid.getDataColumnSize(); i++)
        {
            startX += grid.getColumnWidth(i) + grid.getInterstitialX(i);
            if (x < startX)
                return i;
        }
        return -1;
    }
}
