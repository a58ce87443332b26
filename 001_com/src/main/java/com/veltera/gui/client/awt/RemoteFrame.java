package com.veltera.gui.client.awt;

/**
 * A frame control (a box around other controls); the window puts a filled frame under the
 * controls it holds. No control type of the program makes one in the AWT client: only the
 * window's stacking order asks for it.
 */
public abstract class RemoteFrame extends RemoteBaseGUIControl {

	/** The frame is filled with its background color. */
	private boolean fillColor;

	protected RemoteFrame(GuiFactoryImpl gf) {
		super(gf);
	}

	public boolean hasFillColor() {
		return fillColor;
	}
}
