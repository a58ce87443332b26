package com.veltera.gui.client.zk;

import java.awt.Font;

/**
 * A font the program names (name, style, size) on the ZK client, measured as the page draws it.
 */
public class ZKFontCmp extends LocalFontCmp {

	public ZKFontCmp(GuiFactoryImpl gf, String name, int style, int size, boolean printer) {
		super(new Font(name, style, size));
	}
}
