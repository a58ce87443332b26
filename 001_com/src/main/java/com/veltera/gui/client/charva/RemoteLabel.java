package com.veltera.gui.client.charva;

/**
 * A label control: its title on the terminal.
 */
public class RemoteLabel extends RemoteBaseGUIControl {

	public RemoteLabel(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new TextCell(this));
		intInitialize();
	}

	protected String text() {
		return title.length() > 0 ? title : valueStr;
	}
}
