package com.veltera.types;

import com.veltera.rts.IPicAnyLength;

/**
 * PIC N ANY LENGTH item: its size becomes the size of what is moved into it.
 */
public class PicNAnyLength extends PicN implements IPicAnyLength {
	private static final long serialVersionUID = 123L;

	public PicNAnyLength(byte[] mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	public PicNAnyLength(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(parent, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	/** Gives the item its own memory of size bytes. */
	public void setSize(int size) {
		memory = new MemMan(new byte[size]);
		curOffset = 0;
		len = size;
	}

	public boolean set(byte[] str, int index, int l, boolean trim) {
		if (isFinal)
			return true;
		setSize(l);
		System.arraycopy(str, index, getMemory(), 0, l);
		return false;
	}
}
