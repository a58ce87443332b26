package com.veltera.gui.client.swing;

import javax.swing.JComponent;

/**
 * A label control: it shows its title.
 */
public class RemoteLabel extends RemoteBaseGUIControl {

	public RemoteLabel(GuiFactoryImpl gf, RemoteBaseGUIWindow parentWindow) {
		super(gf, parentWindow);
	}

	protected JComponent create() {
		return new PicobolLabel();
	}

	protected void show() {
		((PicobolLabel) guiComponent).setTitle(title.length() > 0 ? title : valueStr);
	}
}
