package com.veltera.gui.client.zk;

import java.awt.Rectangle;

import org.zkoss.zul.Button;

/**
 * The ZK button of a push button, placed in pixels of its window.
 */
public class ZKButton extends Button implements ZKConstants {
	protected final GuiFactoryImpl gf;

	public ZKButton(GuiFactoryImpl gf) {
		this.gf = gf;
		setStyle("position:absolute;");
	}

	public void setBounds(int x, int y, int w, int h) {
		setLeft(ZkUtility.intToStrSFX(x, "px"));
		setTop(ZkUtility.intToStrSFX(y, "px"));
		setWidth(ZkUtility.intToStrSFX(w, "px"));
		setHeight(ZkUtility.intToStrSFX(h, "px"));
	}

	public Rectangle getBounds() {
		return new Rectangle(ZkUtility.strSFXToInt(getLeft(), "px"), ZkUtility.strSFXToInt(getTop(), "px"),
				ZkUtility.strSFXToInt(getWidth(), "px"), ZkUtility.strSFXToInt(getHeight(), "px"));
	}
}
