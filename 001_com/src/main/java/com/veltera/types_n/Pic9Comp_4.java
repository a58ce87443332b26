/*
 * Declares a binary numeric field whose storage and arithmetic come from PicBinary. Both
 * constructors forward their arguments to the superclass and then record lenInBytes, the one
 * setting this class adds.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

public class Pic9Comp_4 extends PicBinary {
	private static final long serialVersionUID = 123L;
	public Pic9Comp_4(Memory mem, int offset, int maxSize, boolean signed,
			int intLen, int decLen,
			int[] dim,int[] dimOffs,String name, boolean needsSync, boolean lenInBytes) {
		super(mem, offset, maxSize, signed, intLen,decLen,dim,dimOffs,name,needsSync);
		// lenInBytes is assigned only after super returns, so the superclass constructor runs
		// before this value is set.
		this.lenInBytes = lenInBytes;
	}

	public Pic9Comp_4(CobolVar alias, int offset, int maxSize, boolean signed,
			int intLen, int decLen, 
			int[] dim,int[] dimOffs,String name, boolean needsSync, boolean lenInBytes) {
		super(alias, offset, maxSize, signed,
				intLen,decLen,dim,
				dimOffs,name,needsSync);
		this.lenInBytes = lenInBytes;
	}
}
