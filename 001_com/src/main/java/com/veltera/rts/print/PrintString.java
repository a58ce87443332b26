package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Prints a string at the pen position. Storage and drawing are handled by PrintData.
 */
public class PrintString extends PrintData {
	private static final long serialVersionUID = 1L;

	public PrintString(GuiFactory gf, String s, byte yOffs) {
		super(gf, new Data(s.getBytes(), 0, s.getBytes().length), yOffs, CMD_PRINT_STRING);
	}

	public PrintString(GuiFactory gf, RandomAccessFile inOut) throws IOException {
		super(gf, inOut, CMD_PRINT_STRING);
	}
}
