package com.veltera.types;

import com.veltera.rts.ICompN;

/**
 * COMP-N item: binary of len bytes in native (least significant byte first) order; it wraps to
 * its bytes.
 */
public class Pic9Comp_N extends PicNativeBinary implements ICompN {
	private static final long serialVersionUID = 123L;

	public Pic9Comp_N(byte[] memory, int off, int len, int digits, int scale, int[] dimensionsSize,
			int[] dimensions, boolean signPresent, String name, boolean decPointComma) {
		super(memory, off, len, signPresent, digits - scale, scale, dimensionsSize, dimensions, name,
				false);
		isDecPointComma = decPointComma;
		lenInBytes = true;
	}

	public Pic9Comp_N(CobolVar p, int off, int len, int digits, int scale, int[] dimensionsSize,
			int[] dimensions, boolean signPresent, String name, boolean decPointComma) {
		super(p, off, len, signPresent, digits - scale, scale, dimensionsSize, dimensions, name,
				false);
		isDecPointComma = decPointComma;
		lenInBytes = true;
	}
}
