/*
 * Declares a binary numeric field whose three constructors all forward to PicBinary with length 2,
 * signed, and scale zero. They differ only in whether storage comes from a shared byte array, a
 * parent variable, or an initial value.
 */
package com.veltera.types;

// Signed binary field always stored in 2 bytes; the len, scale and
// signPresent arguments are ignored.

public final class Pic9Comp_1 extends PicBinary
{
	private static final long serialVersionUID = 123L;

public Pic9Comp_1(byte[] memory, int off, int len, int digits, int scale, 
	int[] dimensions,int[] dimensionsSize, boolean signPresent, String name, boolean decPointComma)
	{
		super(memory, off, 2, true, digits, 0, dimensions, dimensionsSize, name, decPointComma);
		lenInBytes=true;
	}

	public Pic9Comp_1(CobolVar p, int off, int len, int digits, int scale, int[] dimensions, int[] dimensionsSize, boolean signPresent, String name, boolean decPointComma)
	{
		super(p, off, 2, true, digits, 0, dimensions, dimensionsSize, name, decPointComma);
		lenInBytes=true;
	}

	public Pic9Comp_1(long value, int len, int digits, int scale, boolean signPresent, boolean decPointComma)
	{
	 	// Unlike the other two constructors, this one leaves lenInBytes unset.
	 	super(value, 2, true, digits, 0, decPointComma);
	}
}
