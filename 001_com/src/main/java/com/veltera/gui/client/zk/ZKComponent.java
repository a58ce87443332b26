package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zk.ui.Component;
import org.zkoss.zk.ui.HtmlBasedComponent;

/**
 * What a plain ZK component needs to be a PicobolWidget: the accept flags and its place in
 * pixels of the window (absolute).
 */
class ZKComponent {
	private final HtmlBasedComponent c;
	boolean activated;
	boolean selfAct;

	ZKComponent(HtmlBasedComponent c) {
		this.c = c;
		c.setStyle("position:absolute;");
	}

	void setBounds(int x, int y, int w, int h) {
		c.setLeft(ZkUtility.intToStrSFX(x, "px"));
		c.setTop(ZkUtility.intToStrSFX(y, "px"));
		c.setWidth(ZkUtility.intToStrSFX(w, "px"));
		c.setHeight(ZkUtility.intToStrSFX(h, "px"));
	}

	Rectangle getBounds() {
		return new Rectangle(ZkUtility.strSFXToInt(c.getLeft(), "px"), ZkUtility.strSFXToInt(c.getTop(), "px"),
				ZkUtility.strSFXToInt(c.getWidth(), "px"), ZkUtility.strSFXToInt(c.getHeight(), "px"));
	}

	Component getImageComponent() {
		return null;
	}

	void setLocation(int x, int y) {
		c.setLeft(ZkUtility.intToStrSFX(x, "px"));
		c.setTop(ZkUtility.intToStrSFX(y, "px"));
	}

	void setSize(int w, int h) {
		c.setWidth(ZkUtility.intToStrSFX(w, "px"));
		c.setHeight(ZkUtility.intToStrSFX(h, "px"));
	}

	Dimension getSize() {
		return new Dimension(ZkUtility.strSFXToInt(c.getWidth(), "px"), ZkUtility.strSFXToInt(c.getHeight(), "px"));
	}

	Color bg;
	Color fg;

	void setBackground(Color color) {
		bg = color;
		if (color != null)
			c.setStyle(c.getStyle() + "background:" + ZkUtility.intToStrHEX(color) + ";");
	}

	void setForeground(Color color) {
		fg = color;
		if (color != null)
			c.setStyle(c.getStyle() + "color:" + ZkUtility.intToStrHEX(color) + ";");
	}

	void setFont(Font f) {
		if (f != null)
			c.setStyle(c.getStyle() + ZkUtility.fontToStr(f));
	}
}
