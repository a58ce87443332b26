package com.veltera.gui.client.zk;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

/**
 * A font of the ZK client: the Java font the page's text is measured with (cells of a window
 * are as wide as a digit and as high as a line of it).
 */
public class LocalFontCmp {
	private final Font font;
	private final FontMetrics fm;

	public LocalFontCmp(Font font) {
		this.font = font;
		fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics(font);
	}

	/** The font of that name, style and size; its cells as it measures them (cellWidth, cellHeight 0). */
	public LocalFontCmp(GuiFactoryImpl gf, String name, int style, int size, boolean printer,
			int cellWidth, int cellHeight) {
		this(new Font(name, style, size));
	}

	public Font getFont() {
		return font;
	}

	/** The width of a cell: a digit. */
	public int getWidth() {
		return fm.charWidth('0');
	}

	/** The height of a cell: a line, with room for a field's border. */
	public int getHeight() {
		return fm.getHeight() + 8;
	}

	public int computeScreenWidth(String s) {
		return fm.stringWidth(s);
	}

	/** The width in pixels of that many cells. */
	public float computeScreenWidth(float cells) {
		return cells * getWidth();
	}

	/** The font f is the one of that name, style and size. */
	public static boolean equals(LocalFontCmp f, String name, int style, int size) {
		return f.font.getName().equals(name) && f.font.getStyle() == style && f.font.getSize() == size;
	}

	/** The width of s in cells. */
	public float computeScreenSizes(String s) {
		return (float) computeScreenWidth(s) / getWidth();
	}
}
