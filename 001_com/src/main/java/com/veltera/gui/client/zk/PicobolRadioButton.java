package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import org.zkoss.zul.Radio;

/**
 * The ZK radio button of a radio button control, its title beside it, placed in pixels of its
 * window; the control clears the other buttons of its group.
 */
public class PicobolRadioButton extends Radio implements PicobolWidget, ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);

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

	public PicobolRadioButton() {
		// the title stays beside the button
		setStyle(getStyle() + "white-space:nowrap;");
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

	public void setActiveAccept(boolean b) {
		zc.activated = b;
	}

	public boolean getActiveAccept() {
		return zc.activated;
	}

	public void setSelfAct(boolean b) {
		zc.selfAct = b;
	}

	public boolean getSelfAct() {
		return zc.selfAct;
	}

	public void setFontCmp(LocalFontCmp lfc) {
	}

	public void destroy() {
	}
}
