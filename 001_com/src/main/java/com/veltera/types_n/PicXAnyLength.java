package com.veltera.types_n;

import com.veltera.rts.IPicAnyLength;
import com.veltera.rts.Memory;

/**
 * PIC X ANY LENGTH item: its size becomes the size of what is moved into it.
 */
public class PicXAnyLength extends PicX implements IPicAnyLength {
	private static final long serialVersionUID = 123L;

	public PicXAnyLength(Memory mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	public PicXAnyLength(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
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

	public boolean set(byte[] str, int index, int l, boolean trim) {
		if (isFinal)
			return true;
		if (trim) {
			while (l > 0 && str[index + l - 1] == C_SPACE)
				l--;
		}
		setSize(l);
		getMemory().set(0, str, index, l);
		return false;
	}
}
