package com.veltera.types;

/**
 * Signed binary item of a Java int (4 bytes), most significant byte first; it wraps to its bytes.
 */
public class PicInt extends PicBinary {
	private static final long serialVersionUID = 123L;

	public PicInt(byte[] mem, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(mem, offset, 4, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}

	public PicInt(CobolVar parent, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(parent, offset, 4, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}
}
