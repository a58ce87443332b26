/*
 * Header helper whose repaint forces a full redraw of its GridViewS. It sets the header, Bim and
 * margin images to null, invalidates the grid, sets redraw, logs to standard output and repaints.
 * resizeAndRepaint does exactly the same, and the resize flag is only stored.
 */
package com.veltera.gui.client.awt;

public class JTableHeader
{
    boolean resizeAllowed;
    GridViewS parent;

    public JTableHeader(GridViewS g)
    {
        parent = g;
    }

    public void resizeAndRepaint()
    {
        repaint();
    }

    public void setResizingAllowed(boolean b)
    {
        resizeAllowed = b;
    }

    public void repaint()
    {
    	
        parent.setHeaderIm(null);
        parent.invalidate(true);
        parent.setRedraw(true);
        System.out.println("repaint header");
        parent.setBim(null);
        parent.setMarginIm(null);
        parent.repaint();
    }
}
