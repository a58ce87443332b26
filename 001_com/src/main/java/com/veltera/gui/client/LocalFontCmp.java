package com.veltera.gui.client;

import com.veltera.gui.FontAttribute;
import com.veltera.gui.GuiFactory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

/**
 * A font of the client with the cell it gives a window: the cell is the width of "0" and the
 * height of a line, unless the program set them. The font is resolved through the factory the
 * first time it is needed.
 */
public class LocalFontCmp {

	protected GuiFactory gf;
	private Hashtable attributes;
	private Font font;
	private boolean isFromThemes;
	private int cellWidth = -1;
	private int cellHeight = -1;
	private FontMetrics metrics;

	public LocalFontCmp(GuiFactory gf, Hashtable attributes, boolean isFromThemes) {
		this.gf = gf;
		this.attributes = attributes;
		this.isFromThemes = isFromThemes;
	}

	public LocalFontCmp(GuiFactory gf, String name, int style, float size, boolean isFromThemes) {
		this(gf, new Font(name, style, 1).deriveFont(size), isFromThemes);
	}

	public LocalFontCmp(GuiFactory gf, String name, int style, float size, boolean isFromThemes,
			int cellWidth, int cellHeight) {
		this(gf, name, style, size, isFromThemes);
		if (cellWidth > 0) {
			this.cellWidth = cellWidth;
		}
		if (cellHeight > 0) {
			this.cellHeight = cellHeight;
		}
	}

	public LocalFontCmp(GuiFactory gf, Font font) {
		this(gf, font, false);
	}

	public LocalFontCmp(GuiFactory gf, Font font, boolean isFromThemes) {
		this.gf = gf;
		this.font = font;
		this.isFromThemes = isFromThemes;
		this.attributes = FontAttribute.convertFromTextAttributes(font.getAttributes());
	}

	/**
	 * The font for the attributes; null when the factory can't make it.
	 */
	public Font intGetFont(Hashtable attributes) {
		try {
			return gf != null ? gf.getFont(attributes) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public Font getFont() {
		if (font == null && attributes != null) {
			font = intGetFont(attributes);
		}
		return font;
	}

	public Map getAttributes() {
		Font f = getFont();
		return f != null ? f.getAttributes() : FontAttribute.convertToTextAttributes(attributes);
	}

	public String getFamily() {
		Font f = getFont();
		return f != null ? f.getFamily() : null;
	}

	private FontMetrics getMetrics() {
		if (metrics == null) {
			Graphics g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics();
			metrics = g.getFontMetrics(getFont());
			g.dispose();
		}
		return metrics;
	}

	/** Width of the cell in pixels. */
	public int getWidth() {
		return cellWidth > 0 ? cellWidth : getMetrics().charWidth('0');
	}

	/** Height of the cell in pixels. */
	public int getHeight() {
		return cellHeight > 0 ? cellHeight : getMetrics().getHeight();
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	/** Width in pixels of the text drawn with this font. */
	public int computeScreenWidth(String text) {
		return getMetrics().stringWidth(text);
	}

	/**
	 * True when font is the font of that name, style and size.
	 */
	public static boolean equals(LocalFontCmp font, String name, int style, float size) {
		Font f = font.getFont();
		return f != null && f.getName().equals(name) && f.getStyle() == style
				&& f.getSize2D() == size;
	}
}
