/*
 * A panel that reports its current size as its preferred size, so pack keeps sizes set by hand.
 * When it has a display window and a grid setting of zero or more, it draws a cell grid over its
 * children.
 */
package com.veltera.gui.client.awt;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Stroke;

public class BorderedPanel extends Panel {
	private static final long serialVersionUID = 1L;

	Image offscreen;
	boolean paintSW;
	RemoteDisplayWindow parentDW;

	// grid setting; negative means no grid is drawn
	private int sw;

	public BorderedPanel(RemoteDisplayWindow dw, boolean paintSwitch) {
		parentDW = dw;
		paintSW = paintSwitch;
		// The grid setting is read once, at construction; without a display window it is -1, which
		// turns the grid off.
		sw = (dw != null ? dw.win3_grid : -1);
	}

	public BorderedPanel(boolean paintSwitch) {
		this((RemoteDisplayWindow) null, paintSwitch);
	}

	@Override
	public Dimension getPreferredSize() {
		return getSize();
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (parentDW != null && sw >= 0) {
			// Example: a setting of 0 or 14 gives yellow, because the modulo-7 test comes first; a
			// setting of 1 or 11 keeps the current color.
			Color orig = g.getColor();
			// grid color depends on the grid setting
			if (sw % 7 == 0)
				g.setColor(Color.yellow);
			else if (sw % 6 == 0)
				g.setColor(Color.magenta);
			else if (sw % 5 == 0)
				g.setColor(Color.red);
			else if (sw % 4 == 0)
				g.setColor(Color.cyan);
			else if (sw % 3 == 0)
				g.setColor(Color.green);
			else if (sw % 2 == 0)
				g.setColor(Color.blue);
			Dimension size = this.getSize();
			int cw = parentDW.getCellWidth();
			int ch = parentDW.getCellHeight();
			Graphics2D g2d = (Graphics2D) g;
			BasicStroke dash = new BasicStroke(1, BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER, 10, new float[] { 4 }, 0);
			Stroke def = g2d.getStroke();
			// One vertical line per cell width, every tenth one solid and the rest dashed: with
			// cw=8 the first solid line is at x=80.
			for (int i = cw, idx = 1; i <= size.width; i += cw, idx++) {
				g2d.setStroke(idx % 10 > 0 ? dash : def);
				g.drawLine(i, 0, i, size.height - 1);
			}
			// Horizontal lines per cell height, every fifth one solid.
			for (int i = ch, idx = 1; i < size.height; i += ch, idx++) {
				g2d.setStroke(idx % 5 > 0 ? dash : def);
				g.drawLine(0, i, size.width - 1, i);
			}
			g2d.setStroke(def);
			g.setColor(orig);
		}
	}
}
