package com.veltera.gui.client.zk;

/**
 * The tree view control: the type the grid's cell renderer tests a column's control against (this
 * client draws no tree view yet; the factory makes none).
 */
public abstract class RemoteTreeView extends RemoteBaseGUIControl {

	protected RemoteTreeView(GuiFactoryImpl gf) {
		super(gf);
	}
}
