package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.zkoss.image.AImage;
import org.zkoss.zul.Image;

/**
 * The ZK image of a bitmap control, placed in pixels of its window: it shows the picture (or the
 * frame of a strip) it is given, its own size or scaled to the control.
 */
public class ZKBmpLabel extends Image implements ZKConstants {
	private static final long serialVersionUID = 1L;
	protected final ZKComponent zc = new ZKComponent(this);
	private String fitStyle = "";
	/**
	 * Shows currimage, the frame bitmapNumber of image; the image data aimage when currimage is
	 * the whole image (the browser is sent the data as the program gave it).
	 */
	public void setImage(java.awt.Image currimage, AImage aimage, java.awt.Image image,
			int bitmapNumber) {
		if (aimage != null && currimage == image) {
			setContent(aimage);
		} else {
			BufferedImage bi = new BufferedImage(currimage.getWidth(null), currimage.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = bi.createGraphics();
			g.drawImage(currimage, 0, 0, null);
			g.dispose();
			setContent(bi);
		}
	}

	/** BITMAP-SCALE: 0 the picture's own size, else fitted to the control. */
	public void setBitmapScale(int scale, java.awt.Image orig) {
		String st = getStyle() == null ? "" : getStyle().replace(fitStyle, "");
		fitStyle = scale != 0 ? "object-fit:contain;" : "object-fit:none;object-position:0 0;";
		setStyle(st + fitStyle);
	}

	/** The image could not be loaded: nothing is shown. */
	public void setBrokenImage() {
		setContent((org.zkoss.image.Image) null);
	}

	public int intgetWidth() {
		return zc.getSize().width;
	}

	public int intgetHeight() {
		return zc.getSize().height;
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
