package com.veltera.gui.client.swing;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The Swing drawing of a BAR control: a bar across the whole control in its foreground color,
 * horizontal or vertical (SwingConstants.HORIZONTAL or VERTICAL); the control's size gives its
 * length and its thickness.
 */
public class Bar extends JComponent {
	private static final long serialVersionUID = 1L;

	public Bar() {
		this(SwingConstants.HORIZONTAL);
	}

	/** The bar fills the control, so which way it runs changes nothing in the drawing. */
	public Bar(int orientation) {
	}

	protected void paintComponent(Graphics g) {
		g.setColor(getForeground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
