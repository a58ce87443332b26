package com.veltera.types;

/**
 * Signed binary item of a Java long (8 bytes), most significant byte first; it wraps to its bytes.
 */
public class PicLong extends PicBinary {
	private static final long serialVersionUID = 123L;

	public PicLong(byte[] mem, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(mem, offset, 8, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}

	public PicLong(CobolVar parent, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(parent, offset, 8, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}
}
