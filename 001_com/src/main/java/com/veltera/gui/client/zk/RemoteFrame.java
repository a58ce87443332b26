package com.veltera.gui.client.zk;

/**
 * A frame, drawn by PicobolFrame: a box with its title around the controls that lie on it,
 * behind them.
 */
public class RemoteFrame extends RemoteBaseGUIControl {

	public RemoteFrame(GuiFactoryImpl gf) {
		super(gf);
	}

	public void initialize() {
		if (guiComponent != null)
			return;
		setComponent(new PicobolFrame());
		intInitialize();
	}

	protected int getZOrder() {
		return 4;
	}

	/** The frame is filled with its colour (a filled frame lies lower). */
	public boolean hasFillColor() {
		return false;
	}

	public String getType() {
		return "frame";
	}

	protected void show() {
		((PicobolFrame) guiComponent).setTitle(title);
	}
}
