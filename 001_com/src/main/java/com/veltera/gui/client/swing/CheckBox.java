package com.veltera.gui.client.swing;

import javax.swing.JCheckBox;

/**
 * The Swing check box of a CHECK-BOX control.
 */
public class CheckBox extends JCheckBox {
	private static final long serialVersionUID = 1L;
}
