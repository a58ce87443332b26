/*
 * A print command with code 3 that sets the drawing color. It updates both the Graphics2D and
 * pm.color, so later commands can read the current color from the context. The file holds one ARGB
 * int.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SetColor extends PrintCommand {
	private Color color;

	public SetColor(GuiFactory gf, Color color) {
		super(gf, 3);
		this.color = color;
	}

	public SetColor(GuiFactory gf, RandomAccessFile file) throws IOException {
		super(gf, 3);
		// The alpha bits are kept because the flag is true, which matches getRGB in toFile.
		color = new Color(file.readInt(), true);
	}

	void toFile(RandomAccessFile file) throws IOException {
		file.writeInt(color.getRGB());
	}

	public boolean testPrint(PrintContext pm, Graphics2D g2, PageFormat format) {
		// The test pass applies the color to the graphics it is given, just as a real print does.
		return print(pm,g2,format);
	}
		
	public boolean print(PrintContext pm, Graphics2D g2, PageFormat format) {
		g2.setColor(color);
		pm.color=color;
		return true;
	}
}
