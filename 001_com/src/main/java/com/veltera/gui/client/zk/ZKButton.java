package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Button;

/**
 * The ZK button of a push button, placed in pixels of its window.
 */
public class ZKButton extends Button implements ZKConstants {
	protected final GuiFactoryImpl gf;

	private final ZKComponent zc;

	public ZKButton(GuiFactoryImpl gf) {
		this.gf = gf;
		zc = new ZKComponent(this);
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

	public void setForeground(Color color) {
		zc.setForeground(color);
	}

	public void setFont(Font f) {
		zc.setFont(f);
	}

	public boolean isEnabled() {
		return !isDisabled();
	}

	public void setEnabled(boolean b) {
		setDisabled(!b);
	}

	public void requestFocus() {
		focus();
	}

	public void destroy() {
	}

	public void setBounds(int x, int y, int w, int h) {
		zc.setBounds(x, y, w, h);
	}

	public Rectangle getBounds() {
		return zc.getBounds();
	}
}
