package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Datebox;

/**
 * The ZK date box of a date entry, placed in pixels of its window: the user types the date or
 * picks it from the calendar. With dx the time of day is shown and taken too.
 */
public class ZKDateEntry extends Datebox implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);

	public ZKDateEntry(boolean dx) {
		setFormat(dx ? "yyyy/MM/dd HH:mm" : "yyyy/MM/dd");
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
}
