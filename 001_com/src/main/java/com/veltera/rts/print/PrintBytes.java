/*
 * Print command that holds size bytes of buf starting at off, plus a vertical offset mode;
 * PrintData does the drawing and writes the file record under CMD_PRINT_BYTES.
 */
package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public class PrintBytes
extends PrintData {
    private static final long serialVersionUID = 1L;

	public PrintBytes(GuiFactory gf, byte[] buf, int off, int size,
			byte yOffs) {
	    super(gf, new Data(buf, off, size), yOffs, CMD_PRINT_BYTES);
	}
	public PrintBytes(GuiFactory gf, RandomAccessFile inOut) throws IOException {
	    super(gf, inOut, CMD_PRINT_BYTES);
	}
}
