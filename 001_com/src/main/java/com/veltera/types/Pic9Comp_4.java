/*
 * Binary numeric field whose storage handling comes from PicBinary; both constructors forward
 * their arguments and then record lenInBytes, one attaching to given memory, the other to a parent
 * variable at an offset.
 */
package com.veltera.types;

/**
 * 9(n) COMP-4 binary numeric
 */
public class Pic9Comp_4 extends PicBinary {
	private static final long serialVersionUID = 123L;
	public Pic9Comp_4(byte[] theValue, int offset, int length,
			boolean isSigned, int intPart, int decPart, int occurs[],
			int occursDepth[], String name, boolean isHighOrder, boolean lenInBytes) {
		super(theValue, offset, length, isSigned, intPart, decPart, occurs,
				occursDepth, name, isHighOrder);
		this.lenInBytes = lenInBytes;
	}
	
	public Pic9Comp_4(CobolVar parent, int offset, int length,
			boolean isSigned, int intPart, int decPart, int occurs[],
			int occursDepth[], String name, boolean isHighOrder, boolean lenInBytes) {
		super(parent, offset, length, isSigned, intPart, decPart, occurs,
				occursDepth, name, isHighOrder);
		this.lenInBytes = lenInBytes;
	}
}
