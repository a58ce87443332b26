package com.veltera.types;

import com.veltera.rts.IPicG;

/**
 * PIC G item (DBCS): bytes moved and compared as an alphanumeric item.
 */
public class PicG extends PicX implements IPicG {
	private static final long serialVersionUID = 123L;

	public PicG(byte[] mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	public PicG(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(parent, offset, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}
}
