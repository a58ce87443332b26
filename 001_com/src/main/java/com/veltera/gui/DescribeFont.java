package com.veltera.gui;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.io.Serializable;
import java.util.Map;

/**
 * What a font of the client is (W$FONT DESCRIBE, the font chooser's answer): its family, size,
 * style, pitch and attributes, for the screen or the printer; its object id is 0 when no font
 * was chosen.
 */
public class DescribeFont implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int theObjectId;
	private final String family;
	private final int size;
	private final boolean bold;
	private final boolean italic;
	private final boolean fixedPitch;
	private final boolean printer;
	private final Map attributes;

	/** The font f of the client, known by the object id given. */
	public DescribeFont(int theObjectId, Font f, boolean printer) {
		this.theObjectId = theObjectId;
		this.printer = printer;
		if (f == null) {
			family = "";
			size = 0;
			bold = italic = fixedPitch = false;
			attributes = new java.util.HashMap();
			return;
		}
		family = f.getFamily();
		size = f.getSize();
		bold = f.isBold();
		italic = f.isItalic();
		// fixed pitch: a narrow and a wide letter take the same width
		FontRenderContext frc = new FontRenderContext(null, false, false);
		fixedPitch = f.getStringBounds("i", frc).getWidth() == f.getStringBounds("W", frc)
				.getWidth();
		attributes = f.getAttributes();
	}

	public int getTheObjectId() {
		return theObjectId;
	}

	public String getFamily() {
		return family;
	}

	public int getSize() {
		return size;
	}

	public boolean isBold() {
		return bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isFixedPitch() {
		return fixedPitch;
	}

	public boolean isPrinter() {
		return printer;
	}

	public Map getAttributes() {
		return attributes;
	}
}
