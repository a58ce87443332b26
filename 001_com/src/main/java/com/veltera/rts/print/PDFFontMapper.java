package com.veltera.rts.print;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Font;

/**
 * Maps the fonts of a page to PDF fonts: those found in the registered folders by name, the
 * others to the default font given (FONT_DEFAULT), or else to the standard PDF fonts.
 */
class PDFFontMapper extends DefaultFontMapper {
	private final String defaultFont;

	PDFFontMapper(String defaultFont) {
		this.defaultFont = defaultFont;
	}

	public BaseFont awtToPdf(Font font) {
		if (defaultFont != null && getBaseFontParameters(font.getFontName()) == null
				&& getBaseFontParameters(defaultFont) != null)
			font = new Font(defaultFont, font.getStyle(), font.getSize());
		return super.awtToPdf(font);
	}
}
