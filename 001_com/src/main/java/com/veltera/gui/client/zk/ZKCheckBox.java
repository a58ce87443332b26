package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Checkbox;

/**
 * The ZK check box of a check box control, placed in pixels of its window; its title is
 * the box's label.
 */
public class ZKCheckBox extends Checkbox implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);

	public ZKCheckBox() {
		// the title stays beside the box
		setStyle(getStyle() + "white-space:nowrap;");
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

	public org.zkoss.zk.ui.Component getImageComponent() {
		return null;
	}

	public void destroy() {
	}
}
