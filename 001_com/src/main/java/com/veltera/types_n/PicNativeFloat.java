package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;
import com.veltera.types.FloatingPointConverter;

import java.nio.ByteOrder;

/**
 * COMP-1 item: a 4-byte float in the native byte order, in the format FloatingPointConverter is
 * configured for (PicNativeDouble: the 8-byte COMP-2).
 */
public class PicNativeFloat extends NumericVar {
	private static final long serialVersionUID = 123L;

	private static final boolean LITTLE = ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN;

	public PicNativeFloat(Memory mem, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		this(mem, offset, 4, dimensionsSize, dimensions, name, signed, 0);
	}

	public PicNativeFloat(CobolVar parent, int offset, int length, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed) {
		this(parent, offset, 4, dimensionsSize, dimensions, name, signed, 0);
	}

	/** An item of size bytes (the length the callers give is not the size: literals pass 0). */
	PicNativeFloat(Memory mem, int offset, int size, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed, int unused) {
		super(mem, offset, 18, 18, signed, size, dimensionsSize, dimensions, name, false);
		theValue = CobolNum.noo(0d);
	}

	PicNativeFloat(CobolVar parent, int offset, int size, int[] dimensionsSize, int[] dimensions,
			String name, boolean signed, int unused) {
		super(parent, offset, 18, 18, signed, size, dimensionsSize, dimensions, name, false);
		theValue = CobolNum.noo(0d);
	}

	/** Byte i (0 the most significant) of the item in memory. */
	private int pos(int i) {
		return LITTLE ? end - 1 - i : curOffset + i;
	}

	void updateMemory(Memory mem, CobolNum n) {
		long bits = len == 4 ? FloatingPointConverter.floatToIntBits(n.floatValue())
				: FloatingPointConverter.doubleToLongBits(n.doubleValue());
		for (int i = len - 1; i >= 0; i--, bits >>= 8)
			mem.put(pos(i), (byte) bits);
	}

	void updateCache(Memory mem, CobolNum n) {
		long bits = 0;
		for (int i = 0; i < len; i++)
			bits = (bits << 8) | (mem.get(pos(i)) & 0xFF);
		n.set(len == 4 ? (double) FloatingPointConverter.intBitsToFloat((int) bits)
				: FloatingPointConverter.longBitsToDouble(bits));
	}

	/** A float keeps the value as it is: no decimal alignment, no truncation. */
	public boolean set(CobolNum cn, boolean round, boolean rie) {
		if (isFinal)
			return true;
		theValue.set(cn.doubleValue());
		updateMemory(getMemory(), theValue);
		return false;
	}

	public boolean set(long lnValue, int scale, boolean round, boolean rie) {
		return set(CobolNum.noo(lnValue, scale), round, rie);
	}

	public String toString() {
		return String.valueOf(len == 4 ? num().floatValue() : num().doubleValue());
	}
}
