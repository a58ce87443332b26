package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Div;

/**
 * The line of a bar control, placed in pixels of its window: horizontal (orientation 0) or
 * vertical (1), drawn in its foreground color.
 */
public class ZKBar extends Div implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);

	public ZKBar() {
		this(0);
	}

	public ZKBar(int or) {
		setStyle(getStyle() + (or == 1 ? "border-left" : "border-top") + ":1px solid #808080;");
	}

	public void setBounds(int x, int y, int w, int h) {
		zc.setBounds(x, y, w, h);
	}

	public Rectangle getBounds() {
		return zc.getBounds();
	}

	public void setLocation(int x, int y) {
		zc.setLocation(x, y);
	}

	public void setSize(int w, int h) {
		zc.setSize(w, h);
	}

	public void setSize(Dimension d) {
		zc.setSize(d.width, d.height);
	}

	public Dimension getSize() {
		return zc.getSize();
	}

	public Color getBackground() {
		return zc.bg;
	}

	public Color getForeground() {
		return zc.fg;
	}

	public void setBackground(Color color) {
		zc.setBackground(color);
	}

	/** The color of the line. */
	public void setForeground(Color color) {
		zc.fg = color;
		if (color != null)
			setStyle(getStyle() + "border-color:" + ZkUtility.intToStrHEX(color) + ";");
	}

	public void setFont(Font f) {
		zc.setFont(f);
	}

	private boolean enabled = true;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean b) {
		enabled = b;
	}

	public void requestFocus() {
	}
}
