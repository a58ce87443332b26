package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * COMP-5 (native binary) item: as PicBinary, in the byte order isHighOrder gives (true: most
 * significant byte first).
 */
public class PicNativeBinary extends PicBinary {
	private static final long serialVersionUID = 123L;

	private final boolean isHighOrder;

	public PicNativeBinary(Memory mem, int off, int len, boolean isSigned, int intPart, int decPart,
			int[] dimensionsSize, int[] dimensions, String name, boolean isHighOrder) {
		super(mem, off, len, isSigned, intPart, decPart, dimensionsSize, dimensions, name, false);
		this.isHighOrder = isHighOrder;
	}

	public PicNativeBinary(CobolVar parent, int off, int len, boolean isSigned, int intPart, int decPart,
			int[] dimensionsSize, int[] dimensions, String name, boolean isHighOrder) {
		super(parent, off, len, isSigned, intPart, decPart, dimensionsSize, dimensions, name, false);
		this.isHighOrder = isHighOrder;
	}

	public boolean isBigEndian() {
		return isHighOrder;
	}
}
