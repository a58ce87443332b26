/*
 * A print command with code 18 that stores the box shade color in the print context. A null color
 * becomes opaque black at construction, so toFile always has a color to write. The file holds one
 * ARGB int.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetBoxShade extends PrintCommand {
	private Color color;

	public SetBoxShade(GuiFactory gf, Color color) {
		super(gf, 18);
		this.color = color != null ? color : new Color(0, 0, 0);
	}

	public SetBoxShade(GuiFactory gf, RandomAccessFile file) throws IOException {
		super(gf, 18);
		// The true flag keeps the alpha byte from the stored int.
		color = new Color(file.readInt(), true);
	}

	void toFile(RandomAccessFile file) throws IOException {
		file.writeInt(color.getRGB());
	}

	public boolean testPrint(PrintContext pm, Graphics2D g2, PageFormat format) {
		return print(pm, g2, format);
	}

	public boolean print(PrintContext pm, Graphics2D g2, PageFormat format) {
		// Only the context changes, and nothing is drawn.
		pm.boxShade = color;

		return true;
	}
}
