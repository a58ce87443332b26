package com.veltera.gui.client.swing;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * A panel with a lowered border when bordered, none otherwise; its children are placed by the
 * control that owns it (no layout).
 */
public class BorderedPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	public BorderedPanel(boolean bordered) {
		super(null);
		setBorder(bordered);
	}

	public void setBorder(boolean bordered) {
		setBorder(bordered ? BorderFactory.createLoweredBevelBorder() : null);
	}
}
