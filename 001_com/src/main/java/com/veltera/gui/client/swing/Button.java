package com.veltera.gui.client.swing;

import javax.swing.JButton;

/**
 * The Swing push button of a PUSH-BUTTON control.
 */
public class Button extends JButton {
	private static final long serialVersionUID = 1L;
}
