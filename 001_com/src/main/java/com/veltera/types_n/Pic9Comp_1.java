/*
 * Declares a binary numeric PIC 9 field built on PicBinary whose constructors pass a fixed length
 * of 2 and scale 0, over Memory, a parent variable or a value.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

public final class Pic9Comp_1 extends PicBinary {
	private static final long serialVersionUID = 123L;

    public Pic9Comp_1(Memory m, int o, int l, int ulen,
    		int scale, int [] yo, int [] yd, boolean sign, String uName, boolean ance) {
    	super(m,o,2,true,ulen,0,yo,yd,uName,ance);
    	lenInBytes = true;
    }

    public Pic9Comp_1(CobolVar parent, int offset, int l, int ulen,
    		int scale, int [] yo, int [] yd, boolean sign, String uName, boolean ance) {
    	super(parent,offset,2,true,ulen,0,yo,yd,uName,ance);
    	lenInBytes = true;
    }

	/**
	 * Builds the field from a value rather than from memory.
	 */
	public Pic9Comp_1(long value, int scale, int ulen, int l, boolean sign, boolean ance) {
		super(value,2, true, ulen, 0, ance);
	}

}
