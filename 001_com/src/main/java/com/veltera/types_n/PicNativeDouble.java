package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * COMP-2 item: an 8-byte double in the native byte order.
 */
public class PicNativeDouble extends PicNativeFloat {
	private static final long serialVersionUID = 123L;

	public PicNativeDouble(Memory mem, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		super(mem, offset, 8, dimensionsSize, dimensions, name, signed, 0);
	}

	public PicNativeDouble(CobolVar parent, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		super(parent, offset, 8, dimensionsSize, dimensions, name, signed, 0);
	}
}
