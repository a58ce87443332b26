/*
 * Declares a native binary numeric field on top of PicNativeBinary. It adds the lenInBytes setting
 * and a factory that builds integer constants.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

public class Pic9Comp_5 extends PicNativeBinary {
	private static final long serialVersionUID = 123L;
	public Pic9Comp_5(Memory mem, int offset, int maxSize, boolean signed,
			int intLen, int decLen, 
			int[] dim,int[] dimOffs,String name, boolean needsSync, boolean lenInBytes) {
		super(mem, offset, maxSize, signed, intLen,decLen,dim,dimOffs,name,needsSync);
		this.lenInBytes = lenInBytes;
	}

	public Pic9Comp_5(CobolVar alias, int offset, int maxSize, boolean signed,
			int intLen, int decLen, 
			int[] dim,int[] dimOffs,String name, boolean needsSync, boolean lenInBytes) {
		super(alias, offset, maxSize, signed,
				intLen,decLen,
				dim,dimOffs,name,needsSync);
		this.lenInBytes = lenInBytes;
	}

	/**
	 * Builds an 8-byte, zero-filled, signed 18-digit field at offset 0. It stores value first and
	 * only then sets isFinal on the field.
	 */
	public static NumericVar literal(int value) {
		Memory mem = Memory.getMemory(8);
		mem.fill(0,8,(byte)0);
		NumericVar v = new Pic9Comp_5(mem,0,8,true,18,0,null,null,"$literal",false,true);
		v.set(value);
		v.isFinal = true;
		return v;
	}
}
