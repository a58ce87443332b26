package com.veltera.types_n;

import com.veltera.rts.IPicAnyLength;
import com.veltera.rts.Memory;

/**
 * PIC N ANY LENGTH item: its size becomes the size of what is moved into it.
 */
public class PicNAnyLength extends PicN implements IPicAnyLength {
	private static final long serialVersionUID = 123L;

	public PicNAnyLength(Memory mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	public PicNAnyLength(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(parent, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	/** Gives the item its own memory of size bytes. */
	public void setSize(int size) {
		memory = new MemMan(new MemoryFast(size));
		curOffset = 0;
		len = size;
		end = size;
	}

	public boolean set(byte[] val, int srcBegin, int byteCount, boolean fill) {
		if (isFinal)
			return true;
		setSize(byteCount);
		return super.set(val, srcBegin, byteCount, fill);
	}
}
