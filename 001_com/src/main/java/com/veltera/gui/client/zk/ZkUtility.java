package com.veltera.gui.client.zk;

import java.awt.Color;
import java.awt.Font;

/**
 * Conversions between the client's values and ZK's CSS strings.
 */
public class ZkUtility {

	/** 12, "px" gives "12px". */
	public static String intToStrSFX(int value, String suffix) {
		return value + suffix;
	}

	/** "12px", "px" gives 12; null or no number gives 0. */
	public static int strSFXToInt(String value, String suffix) {
		if (value == null)
			return 0;
		String s = value.trim();
		if (s.endsWith(suffix))
			s = s.substring(0, s.length() - suffix.length());
		try {
			return (int) Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The CSS color of c: "#rrggbb". */
	public static String intToStrHEX(Color c) {
		return String.format("#%02x%02x%02x", c.getRed(), c.getGreen(), c.getBlue());
	}

	/** The CSS of a font: family, size in points, weight and style. */
	public static String fontToStr(Font f) {
		return "font-family:" + f.getFamily() + ";font-size:" + f.getSize() + "pt;font-weight:"
				+ (f.isBold() ? "bold" : "normal") + ";font-style:" + (f.isItalic() ? "italic" : "normal") + ";";
	}

	/** The CSS of a font; important marks each of its settings !important. */
	public static String fontToStr(Font f, boolean important) {
		String s = fontToStr(f);
		return important ? s.replace(";", " !important;") : s;
	}

	/** The image drawn on a buffered image. */
	public static java.awt.image.BufferedImage toBufferedImage(java.awt.Image img) {
		if (img instanceof java.awt.image.BufferedImage)
			return (java.awt.image.BufferedImage) img;
		java.awt.image.BufferedImage b = new java.awt.image.BufferedImage(img.getWidth(null), img.getHeight(null),
				java.awt.image.BufferedImage.TYPE_INT_ARGB);
		java.awt.Graphics2D g = b.createGraphics();
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return b;
	}

	/** The image as a PNG a ZK component shows. */
	public static org.zkoss.image.AImage imageAwtToZk(java.awt.image.BufferedImage img) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "png", out);
		return new org.zkoss.image.AImage("image.png", out.toByteArray());
	}
}
