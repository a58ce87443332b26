package com.veltera.gui;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * SIZE and LINES of a control as the program gave them, with what the client needs to work out a
 * default size when none is given: the title and the lengths of the control's item (-1 when it
 * has none).
 */
public class ParamElementSize extends ParamVElement implements Externalizable {
	private static final long serialVersionUID = 12128918292L;
	/**
	 * Each flag is one bit of the short header; the floats and the title follow only when their
	 * bit is set, the three lengths always follow.
	 */
	private static final int SIZESINCELLS_TRUE = 1;
	private static final int SIZESINPIXEL_TRUE = 2;
	private static final int HAVESIZES = 4;
	private static final int HAVELINES = 8;
	private static final int HAVEGETLINES = 16;
	private static final int HAVETITLE = 32;
	public float sizes;
	public float lines;
	public float getlines;
	public boolean sizesInCells;
	public boolean sizesInPixel;
	public String title;
	public int ccOlen = -1;
	public int ccIlen = -1;
	public int ccPIClen = -1;

	public ParamElementSize() {
	}

	public ParamElementSize(short nelem) {
		super(nelem);
	}

	public void readExternal(ObjectInput s) throws IOException, ClassNotFoundException {
		super.readExternal(s);
		short h = s.readShort();
		sizesInCells = (h & SIZESINCELLS_TRUE) != 0;
		sizesInPixel = (h & SIZESINPIXEL_TRUE) != 0;
		sizes = (h & HAVESIZES) != 0 ? s.readFloat() : 0;
		lines = (h & HAVELINES) != 0 ? s.readFloat() : 0;
		getlines = (h & HAVEGETLINES) != 0 ? s.readFloat() : 0;
		title = (h & HAVETITLE) != 0 ? s.readUTF() : null;
		ccOlen = s.readInt();
		ccIlen = s.readInt();
		ccPIClen = s.readInt();
	}

	public void writeExternal(ObjectOutput s) throws IOException {
		super.writeExternal(s);
		int h = 0;
		if (sizesInCells) h |= SIZESINCELLS_TRUE;
		if (sizesInPixel) h |= SIZESINPIXEL_TRUE;
		if (sizes != 0) h |= HAVESIZES;
		if (lines != 0) h |= HAVELINES;
		if (getlines != 0) h |= HAVEGETLINES;
		if (title != null) h |= HAVETITLE;
		s.writeShort(h);
		if (sizes != 0) s.writeFloat(sizes);
		if (lines != 0) s.writeFloat(lines);
		if (getlines != 0) s.writeFloat(getlines);
		if (title != null) s.writeUTF(title);
		s.writeInt(ccOlen);
		s.writeInt(ccIlen);
		s.writeInt(ccPIClen);
	}
}
