package com.veltera.gui.client;

import java.awt.Font;
import java.util.Vector;

/**
 * The fonts a control has besides its own, kept with the size they had first, so that a zoom
 * of the window can size them all from there.
 */
public class ZoomLayout {

	/** A font of a part of a control (the search bar of a tree view ...). */
	public interface FontProvider {
		public void setFont(Font f);

		public Font getFont();
	}

	/** The fonts of one control, each with its first font. */
	public static class ZoomLayoutData {
		private final Vector<FontProvider> providers = new Vector<FontProvider>();
		private final Vector<Font> origFonts = new Vector<Font>();

		public void putAdditionalOrigFont(FontProvider fp) {
			providers.add(fp);
			origFonts.add(fp.getFont());
		}
	}
}
