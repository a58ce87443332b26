package com.veltera.gui.client.swing;

import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The Swing split pane: two panels the program's controls go in, the divider between them moved
 * by the user; the gradient, when set, is painted behind both.
 */
public class SplitPane extends JSplitPane {
	private static final long serialVersionUID = 1L;

	protected final GradientManager gradientManager;

	public SplitPane(GradientManager gradientManager) {
		super(JSplitPane.HORIZONTAL_SPLIT, true);
		this.gradientManager = gradientManager;
		setLeftComponent(new Side());
		setRightComponent(new Side());
		setResizeWeight(0.5);
	}

	/** One side of the pane: 1 the left (top), 2 the right (bottom). */
	public JPanel getSide(int n) {
		return (JPanel) (n == 1 ? getLeftComponent() : getRightComponent());
	}

	private class Side extends JPanel {
		private static final long serialVersionUID = 1L;

		Side() {
			super(null);
		}

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (gradientManager != null && gradientManager.isSet())
				gradientManager.paint(g, getWidth(), getHeight());
		}
	}
}
