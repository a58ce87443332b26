package com.veltera.gui.client.swing;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The Swing scroll-pane control: a panel the program's controls go in, scrolled when they reach
 * beyond the control. Boxed, it has a border; the scroll bar policies are "always", "never" or
 * anything else for as needed.
 */
public class ScrollPaneOrig extends JScrollPane {
	private static final long serialVersionUID = 1L;

	protected final RemoteScrollPaneOrig remote;
	protected final JPanel view = new JPanel(null) {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (remote != null && remote.getGradientManager().isSet())
				remote.getGradientManager().paint(g, getWidth(), getHeight());
		}

		public Dimension getPreferredSize() {
			int w = 0, h = 0;
			for (java.awt.Component c : getComponents()) {
				w = Math.max(w, c.getX() + c.getWidth());
				h = Math.max(h, c.getY() + c.getHeight());
			}
			return new Dimension(w, h);
		}
	};

	public ScrollPaneOrig(boolean boxed, String verticalPolicy, String horizontalPolicy,
			RemoteScrollPaneOrig o) {
		remote = o;
		setViewportView(view);
		if (!boxed)
			setBorder(BorderFactory.createEmptyBorder());
		setVerticalScrollBarPolicy("always".equalsIgnoreCase(verticalPolicy) ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
				: "never".equalsIgnoreCase(verticalPolicy) ? ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
				: ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		setHorizontalScrollBarPolicy("always".equalsIgnoreCase(horizontalPolicy) ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS
				: "never".equalsIgnoreCase(horizontalPolicy) ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER
				: ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	}

	/** The panel the controls lie on. */
	public JPanel getView() {
		return view;
	}
}
