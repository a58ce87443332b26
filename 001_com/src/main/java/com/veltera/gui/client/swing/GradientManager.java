package com.veltera.gui.client.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;

/**
 * The gradient a control paints its background with: two colors (palette indexes, or RGB values
 * when rgb is set), an orientation (0 none, 1 horizontal, 2 vertical) and an image drawn over
 * it, stretched when the image scale is 1.
 */
public class GradientManager {
	private Color color1;
	private Color color2;
	private int orientation;
	private Image image;
	private int imageScale;

	public void setColor1(int i, boolean rgb, GuiFactoryImpl gf) {
		color1 = color(i, rgb, gf);
	}

	public void setColor2(int i, boolean rgb, GuiFactoryImpl gf) {
		color2 = color(i, rgb, gf);
	}

	private static Color color(int i, boolean rgb, GuiFactoryImpl gf) {
		if (rgb)
			return new Color(i);
		return gf != null ? gf.getRemotePalette().getDefaultColor(i) : null;
	}

	public String getColor1AsString() {
		return color1 != null ? String.valueOf(color1.getRGB() & 0xffffff) : "0";
	}

	public String getColor2AsString() {
		return color2 != null ? String.valueOf(color2.getRGB() & 0xffffff) : "0";
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public void setImageScale(int imageScale) {
		this.imageScale = imageScale;
	}

	/** True when there is a gradient or an image to paint. */
	public boolean isSet() {
		return image != null || (orientation != 0 && color1 != null && color2 != null);
	}

	/** Paints the gradient and the image over the w x h area. */
	public void paint(Graphics g, int w, int h) {
		if (orientation != 0 && color1 != null && color2 != null) {
			Graphics2D g2 = (Graphics2D) g;
			g2.setPaint(orientation == 1 ? new GradientPaint(0, 0, color1, w, 0, color2)
					: new GradientPaint(0, 0, color1, 0, h, color2));
			g2.fillRect(0, 0, w, h);
		}
		if (image != null) {
			if (imageScale == 1)
				g.drawImage(image, 0, 0, w, h, null);
			else
				g.drawImage(image, 0, 0, null);
		}
	}
}
