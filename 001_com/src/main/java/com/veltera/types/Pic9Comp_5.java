/*
 * Native binary numeric field built on PicNativeBinary; the constructors forward their arguments
 * and record lenInBytes, and literal builds a standalone constant from an int.
 */
package com.veltera.types;

/*
 * class Pic9Comp_5 - defines COMP-5 native binary numeric
 */
public class Pic9Comp_5 extends PicNativeBinary {
	
	private static final long serialVersionUID = 123L;
	
	public Pic9Comp_5(byte[] theValue, int offset, int length,
			boolean isSigned, int intPart, int decPart, int occurs[],
			int occursDepth[], String name, boolean isHighOrder, boolean lenInBytes) {
		super(theValue, offset, length, isSigned, intPart, decPart, occurs,
				occursDepth, name, isHighOrder);
		this.lenInBytes = lenInBytes;
	}
	
	public Pic9Comp_5(CobolVar parent, int offset, int length,
			boolean isSigned, int intPart, int decPart, int occurs[],
			int occursDepth[], String name, boolean isHighOrder, boolean lenInBytes) {
		super(parent, offset, length, isSigned, intPart, decPart, occurs,
				occursDepth, name, isHighOrder);
		this.lenInBytes = lenInBytes;
	}
	
	/**
	 * Gives the constant its own 8-byte memory, declared signed with 18 integer and no decimal
	 * digits, and stores i before setting isFinal.
	 */
	public static NumericVar literal(int i) {
		NumericVar nv = new Pic9Comp_5(new byte[8], 0, 8, true, 18, 0, null, null, "$literal", false, true);
		nv.set(i);
		nv.isFinal = true;
		return nv;
	}
}
