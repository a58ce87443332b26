package com.veltera.gui.client.zk;

/**
 * The radio button control: the type the grid's cell renderer tests a column's control against (this
 * client draws no radio button yet; the factory makes none).
 */
public abstract class RemoteRadioButton extends RemoteBaseGUIControl {

	protected RemoteRadioButton(GuiFactoryImpl gf) {
		super(gf);
	}
}
