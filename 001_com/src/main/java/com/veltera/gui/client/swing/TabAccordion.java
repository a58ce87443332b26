package com.veltera.gui.client.swing;

import javax.swing.JTabbedPane;

/**
 * The accordion form of the tab control: the page titles stacked at the side (yn0 right, yn1
 * scrolled), the gradient painted behind the pages.
 */
public class TabAccordion extends Tab {
	private static final long serialVersionUID = 1L;

	protected final GradientManager gradient;

	public TabAccordion(boolean yn0, boolean yn1, boolean yn2, boolean yn3, GradientManager gradient) {
		super(false, !yn0, yn0, yn1, yn2, yn3, null);
		this.gradient = gradient;
		tabbedPane.setTabPlacement(yn0 ? JTabbedPane.RIGHT : JTabbedPane.LEFT);
	}

	protected void paintComponent(java.awt.Graphics g) {
		super.paintComponent(g);
		if (gradient != null && gradient.isSet())
			gradient.paint(g, getWidth(), getHeight());
	}
}
