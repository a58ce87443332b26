/*
 * A print command with code 17 that records a background color. The color is stored in the spool
 * file as one ARGB int and applied by setting pm.background. Printing it draws nothing and always
 * returns true.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetBackground extends PrintCommand {
	private Color color;

	public SetBackground(GuiFactory gf, Color color) {
		super(gf, 17);
		this.color = color;
	}

	public SetBackground(GuiFactory gf, RandomAccessFile file)
			throws IOException {
		super(gf, 17);
		int rgb = file.readInt();
		// 0x00ffffff marks a missing background color
		if (rgb == 0x00ffffff)
			color = null;
		else
			color = new Color(rgb, true);
	}

	void toFile(RandomAccessFile file) throws IOException {
		if (color == null)
			file.writeInt(0x00ffffff);
		else
			file.writeInt(color.getRGB());
	}

	public boolean testPrint(PrintContext pm, Graphics2D g2, PageFormat format) {
		return print(pm, g2, format);
	}

	public boolean print(PrintContext pm, Graphics2D g2, PageFormat format) {
		pm.background = color;

		return true;
	}
}
