package com.veltera.gui.client.swing;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A bar, drawn by PicobolBar: a line across the control in its color, upright when it is given
 * more lines than columns.
 */
public class RemoteBar extends RemoteBaseGUIControl {

	public RemoteBar(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return new PicobolBar(lines > sizes ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL);
	}

	protected void show() {
	}
}
