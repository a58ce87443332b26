package com.veltera.types_n;

import com.veltera.rts.ICompN;
import com.veltera.rts.Memory;

/**
 * COMP-N item: binary of len bytes, least significant byte first; it wraps to its bytes.
 */
public class Pic9Comp_N extends PicNativeBinary implements ICompN {
	private static final long serialVersionUID = 123L;

	public Pic9Comp_N(Memory memory, int off, int len, int digits, int scale, int[] dimensionsSize,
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
