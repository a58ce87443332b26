package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Moves the pen to the start of the next line, one cell of the current font lower.
 */
public class PrintNewLine extends PrintCommand {
	private static final long serialVersionUID = 1L;

	public PrintNewLine(GuiFactory gf) {
		super(gf, CMD_SET_NEW_LINE);
	}

	public PrintNewLine(GuiFactory gf, RandomAccessFile inOut) throws IOException {
		this(gf);
	}

	void toFile(RandomAccessFile inOut) throws IOException {
	}

	public boolean testPrint(PrintContext t, Graphics2D g, PageFormat pf) {
		return print(t, g, pf);
	}

	public boolean print(PrintContext t, Graphics2D g, PageFormat pf) {
		TextLayout tl = new TextLayout("0", t.font, t.frc);
		t.resetX();
		t.pen.y += getCellHeight(t, tl);
		return true;
	}
}
