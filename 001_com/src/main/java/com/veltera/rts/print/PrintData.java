package com.veltera.rts.print;

import com.veltera.gui.GuiFactory;

import java.awt.Graphics2D;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * Text printed at the pen position, which then moves right by the text width; the text is kept
 * as the bytes written, decoded when it is drawn.
 */
public abstract class PrintData extends PrintCommand {
	private static final long serialVersionUID = 1L;

	/** A slice of a byte buffer, copied. */
	static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		final byte[] buf;

		Data(byte[] buf, int off, int size) {
			this.buf = new byte[size];
			System.arraycopy(buf, off, this.buf, 0, size);
		}

		public String toString() {
			return new String(buf);
		}
	}

	private Data data;
	private byte yOffs;

	protected PrintData(GuiFactory gf, Data data, byte yOffs, int cmd) {
		super(gf, cmd);
		this.data = data;
		this.yOffs = yOffs;
	}

	protected PrintData(GuiFactory gf, RandomAccessFile inOut, int cmd) throws IOException {
		super(gf, cmd);
		byte[] b = new byte[inOut.readInt()];
		inOut.readFully(b);
		data = new Data(b, 0, b.length);
		yOffs = inOut.readByte();
	}

	void toFile(RandomAccessFile inOut) throws IOException {
		inOut.writeInt(data.buf.length);
		inOut.write(data.buf);
		inOut.writeByte(yOffs);
	}

	public boolean testPrint(PrintContext t, Graphics2D g, PageFormat pf) {
		return print(t, null, pf);
	}

	/** Returns false, without moving the pen, when the line would pass the bottom of the page. */
	public boolean print(PrintContext t, Graphics2D g, PageFormat pf) {
		String s = data.toString();
		if (s.length() == 0)
			return true;
		TextLayout tl = new TextLayout(s, t.font, t.frc);
		if (gtAtTolerance(t.pen.y + getHeight(tl), pf.getImageableHeight()))
			return false;
		drawString(g, t, tl, s, t.pen.x, t.pen.y + getYOffs(yOffs, tl));
		t.pen.x += tl.getAdvance();
		return true;
	}
}
