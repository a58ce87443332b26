/*
 * Mutable drawing state carried from command to command while a page prints: pen position, text
 * and background colors, font, graph pen and brush, column layouts, line advance and page format.
 * The copy constructor makes a new pen point but shares the other objects and arrays with the
 * original.
 */
package com.veltera.rts.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;

public class PrintContext implements Cloneable {
	/**
	 * Left edge of the pen at construction; resetX moves the pen back to it.
	 */
	final private float x0;
	Point2D.Float pen;
	FontRenderContext frc;
	Color color;
	Color background;
	Font font;
	GraphPen graphPen;
	GraphBrush graphBrush;
	Color boxShade;
	int[] dataCols;
	PageColumn[] pgCols;
	float advancing;
	/** the lines per page the advancing spaces (SetLinesPerPage), 0: none */
	int lines;
	PageFormat pf;
	int orientation;
	
	private PrintContext(Point2D.Float pen,
				Font f, FontRenderContext frc,
				Color color, Color background,
				GraphPen p, GraphBrush b, int[] dataCols,
				PageColumn[] pgCols,
				PageFormat pf, int orientation) {
		this.x0 = pen.x;
		this.pen = new Point2D.Float(pen.x, pen.y);
		this.font = f;
		this.frc = frc;
		this.color = color;
		this.background = background;
		this.graphPen = p;
		this.graphBrush = b;
		this.dataCols = dataCols;
		this.pgCols = pgCols;
		this.advancing = 0;
		this.pf = pf;
		this.orientation = orientation;
	}
	PrintContext(Point2D.Float pen,
				Font f, FontRenderContext frc,
				Color color,
				PageFormat pf, int orientation) {
		this(pen, f, frc, color, null, null, null, null, null, pf, orientation);
	}
	PrintContext(PrintContext t) {
		// Passing t.x0 as the pen x keeps the copy's x0 equal to the original's; the current x is
		// then copied over.
		this(new Point2D.Float(t.x0, t.pen.y), t.font, t.frc, t.color, t.background,
				t.graphPen, t.graphBrush, t.dataCols,
				t.pgCols, t.pf, t.orientation);
		this.pen.x = t.pen.x;
		this.advancing = t.advancing;
		this.lines = t.lines;
	}
	public void resetX() {
		this.pen.x = this.x0;
	}
	public boolean isBackgroundSet() {
		// White counts as no background, so drawString skips the fill.
		return (background != null
				&& ! this.background.equals(Color.white));
	}
}
