package com.veltera.gui.client.zk;

/**
 * A bar, drawn by PicobolBar: a horizontal line as long as its size (the server sends no style
 * of a bar).
 */
public class RemoteBar extends RemoteBaseGUIControl {

	public RemoteBar(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new PicobolBar());
		intInitialize();
	}
}
