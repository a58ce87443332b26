package com.veltera.types;

import java.nio.ByteOrder;

/**
 * COMP-1 / COMP-2 item: a float (length 4) or a double (length 8) in the native byte order,
 * in the format FloatingPointConverter is configured for.
 */
public class PicNativeFloat extends NumericVar {
	private static final long serialVersionUID = 123L;

	private static final boolean LITTLE = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	public PicNativeFloat(byte[] mem, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		super(mem, offset, 18, 18, signed, length, dimensionsSize, dimensions, name, false);
		theValue = CobolNum.noo(0d);
	}

	public PicNativeFloat(CobolVar parent, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		super(parent, offset, 18, 18, signed, length, dimensionsSize, dimensions, name, false);
		theValue = CobolNum.noo(0d);
	}

	/** Byte i (0 the most significant) of the item in memory. */
	private int pos(int i) {
		return LITTLE ? end - 1 - i : curOffset + i;
	}

	void updateMemory(byte[] mem, CobolNum n) {
		long bits = len == 4 ? FloatingPointConverter.floatToIntBits(n.floatValue())
				: FloatingPointConverter.doubleToLongBits(n.doubleValue());
		for (int i = len - 1; i >= 0; i--, bits >>= 8)
			mem[pos(i)] = (byte) bits;
	}

	void updateCache(byte[] mem, CobolNum n) {
		long bits = 0;
		for (int i = 0; i < len; i++)
			bits = (bits << 8) | (mem[pos(i)] & 0xFF);
		n.set(len == 4 ? FloatingPointConverter.intBitsToFloat((int) bits)
				: FloatingPointConverter.longBitsToDouble(bits));
	}

	/** A float keeps the value as it is: no decimal alignment, no truncation. */
	public boolean set(CobolNum cn, boolean round, boolean rie) {
		if (isFinal)
			return true;
		theValue.set(cn.doubleValue());
		memory.setUnsync(this);
		return false;
	}

	public boolean set(long lnValue, int scale, boolean round, boolean rie) {
		return set(CobolNum.noo(lnValue, scale), round, rie);
	}

	public String toString() {
		return String.valueOf(len == 4 ? num().floatValue() : num().doubleValue());
	}
}
