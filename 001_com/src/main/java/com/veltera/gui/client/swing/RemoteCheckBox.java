package com.veltera.gui.client.swing;

import javax.swing.JComponent;

/**
 * A check box, drawn by PicobolCheckbox: its title beside the box; its value is 1 when checked,
 * 0 when not.
 */
public class RemoteCheckBox extends RemoteBaseGUIControl {

	public RemoteCheckBox(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return new PicobolCheckbox();
	}

	protected void show() {
		PicobolCheckbox cb = (PicobolCheckbox) component;
		cb.setText(title);
		cb.setSelected(toFloat(valueStr) != 0);
	}

	protected String read() {
		return ((PicobolCheckbox) component).isSelected() ? "1" : "0";
	}

	public void setActiveAccept(boolean b) {
		super.setActiveAccept(b);
		if (component != null)
			((PicobolCheckbox) component).setActiveAccept(b);
	}
}
