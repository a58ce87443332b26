/*
 * Paints the column-heading row of a GridViewS. Drawing recomputes column offsets into the grid's
 * shared position vector, fills the row with the heading-divider color, gives each visible column
 * a beveled frame and draws its heading cell from getValueAtHead inside it. Painting happens only
 * while redraw is set, and both draw methods clear it.
 */
package com.veltera.gui.client.awt;

import java.awt.Graphics;
import java.awt.Rectangle;

public class GridViewHeader extends GridViewRow
{

	public GridViewHeader(GridViewS ag, boolean mf)
	{
		super(ag, mf);
		font = grid.getFont();

	}

	/**
	 * Starts the vector with a 0 and inserts each column's left edge at its own index. With row
	 * headings, slot 0 stays 0 and column 1 starts at x. Without them, the leading 0 is pushed to
	 * the end. Example with row headings: x=10, column 1 width 50 and gap 1 gives [0, 10, 61,
	 * ...].
	 */
	protected void computeXpos()
	{
		int i = 0;
		int startX = x;
		xPos = grid.getXPos();
		xPos.removeAllElements();
		xPos.insertElementAt(new Integer(0), 0);
		if (grid.style_ROW_HEADINGS)
			i = 1;

		for (; i < grid.getDataColumnSize(); i++)
		{
			xPos.insertElementAt(new Integer(startX), i);
			startX += grid.getColumnWidth(i)
					+ grid.getInterstitialX(i);
		}

	}

	/**
	 * Passes the flag to each heading cell of contentsIndex, but only once contentsIndex is set.
	 */
	public void invalidate(boolean flag)
	{
		redraw = flag;
		if (contentsIndex != -1)
		{
			for (int i = 0; i < grid.getNumColHeadings(); i++)
			{
				GridCell cell = (GridCell) grid.getValueAtHead(
						contentsIndex, i);
				if (cell != null)
				{
					cell.invalidate(flag);
				}
			}
		}
	}

	/**
	 * Uses the clip bounds as the row rectangle, and runs only after draw(g, rect) has set
	 * widthFlag.
	 */
	public void draw(Graphics g)
	{
		if (redraw && g != null && widthFlag == true)
		{

			clipRect = g.getClipBounds();
			draw(g, clipRect);
		}
		redraw = false;
	}

	public void draw(Graphics g, Rectangle rect)
	{
		int index = 0;
		widthFlag = true;
		int cellWidth = 0;
		int cellHeight = 0;
		int startX = 0;
		int startY = 0;
		xPos = grid.getXPos();

		if (redraw && g != null && widthFlag == true)
		{
			rowWidth = rect.width;
			// The row height leaves out the first vertical gap, and drawBorder adds it back when
			// it fills the background.
			rowHeight = rect.height - grid.getInterstitialY(0);
			x = rect.x;
			y = rect.y;

			computeXpos();
			drawBorder(g);
			if (grid.style_ROW_HEADINGS)
				index = 1;

			for (; index < grid.getDataColumnSize(); index++)
			{
				// Zero-width columns are hidden and get neither a frame nor a cell.
				if (grid.getColumnWidth(index) != 0)
				{
					cellWidth = grid.getColumnWidth(index);
					cellHeight = rowHeight - 2;
					startX = (Integer) xPos.elementAt(index);
					startY = y + 2;
					drawMargin(g, index);
					GridCell cell = (GridCell) grid.getValueAtHead(
							contentsIndex, index);
					if (cell != null)
					{
						// Each heading cell is marked for redraw and as a heading, then drawn 2
						// pixels below the row top with height rowHeight - 2.
						cell.invalidate(true);
						cell.setInHeader(true);

						cell.draw(new Rectangle(startX, startY,
								cellWidth, cellHeight), g, grid
								.getInterstitialX(index));
					}
				}
			}
		}
		redraw = false;
	}

	protected void drawBorder(Graphics g)
	{
		int x1 = x + rowWidth;
		int y1 = y + rowHeight;

		if (grid.colorHEADING_DIVIDER != null)
			g.setColor(grid.getColor(grid.colorHEADING_DIVIDER
					.getForeground()));

		else
			g.setColor(headerColor4);

		g.fillRect(x, y, rowWidth, rowHeight + grid.getInterstitialY(0));
		g.setColor(headerColor1);
		g.drawLine(x, y, x, y1);

	}

	/**
	 * Draws a bevel inset by one pixel: a light fill, white top and left lines, and black right
	 * and bottom lines.
	 */
	protected void drawMargin(Graphics g, int i)
	{
		xPos = grid.getXPos();
		if (grid.getColWidth(i) == 0)
		{
			return;
		}

		int x0 = ((Integer) xPos.elementAt(i)).intValue() + 1;
		int y0 = y + 1;
		int x1 = x0 + grid.getColWidth(i) - 1;
		int y1 = y + rowHeight - 1;

		g.setColor(headerColor4);
		g.fillRect(x0, y0, grid.getColWidth(i), rowHeight - 1);

		g.setColor(headerColor3);
		g.drawLine(x0, y0, x1, y0);
		g.drawLine(x0, y0, x0, y1);

		g.setColor(headerColor1);
		g.drawLine(x1, y0, x1, y1);
		g.drawLine(x0, y1, x1, y1);

	}

}
