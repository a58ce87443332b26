package com.veltera.gui.client.swing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * The icon of the button in the corner above the scroll bar that opens the menu of the columns:
 * three columns side by side.
 */
public class GridColumnControlIcon implements Icon {
	private static final int WIDTH = 10, HEIGHT = 10;

	public void paintIcon(Component c, Graphics g, int x, int y) {
		g.setColor(c.getForeground());
		for (int i = 0; i < 3; i++) {
			g.drawRect(x + i * 3, y, 2, HEIGHT - 1);
		}
	}

	public int getIconWidth() {
		return WIDTH;
	}

	public int getIconHeight() {
		return HEIGHT;
	}
}
