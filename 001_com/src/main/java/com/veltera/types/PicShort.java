package com.veltera.types;

/**
 * Signed binary item of a Java short (2 bytes), most significant byte first; it wraps to its bytes.
 */
public class PicShort extends PicBinary {
	private static final long serialVersionUID = 123L;

	public PicShort(byte[] mem, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(mem, offset, 2, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}

	public PicShort(CobolVar parent, int offset, int digits, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		super(parent, offset, 2, true, digits, 0, dimensionsSize, dimensions, name, decPointComma);
		lenInBytes = true;
	}
}
