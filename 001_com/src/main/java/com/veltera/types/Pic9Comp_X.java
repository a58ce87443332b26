package com.veltera.types;

import com.veltera.rts.ICompX;

/**
 * COMP-X item: unsigned (or signed) binary of len bytes, most significant byte first; it wraps
 * to its bytes.
 */
public class Pic9Comp_X extends PicBinary implements ICompX {
	private static final long serialVersionUID = 123L;

	public Pic9Comp_X(byte[] memory, int off, int len, int digits, int scale, int[] dimensionsSize,
			int[] dimensions, boolean signPresent, String name, boolean decPointComma) {
		super(memory, off, len, signPresent, digits - scale, scale, dimensionsSize, dimensions, name,
				decPointComma);
		lenInBytes = true;
	}

	public Pic9Comp_X(CobolVar p, int off, int len, int digits, int scale, int[] dimensionsSize,
			int[] dimensions, boolean signPresent, String name, boolean decPointComma) {
		super(p, off, len, signPresent, digits - scale, scale, dimensionsSize, dimensions, name,
				decPointComma);
		lenInBytes = true;
	}
}
