package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

import com.veltera.math.BigCobolDec;

import java.math.BigInteger;

/**
 * BINARY (COMP-4) item: the unscaled value as a two's complement (signed) or unsigned integer
 * of len bytes, most significant byte first. It is truncated to its digits, or to its bytes
 * when lenInBytes is set.
 */
public class PicBinary extends NumericVar {
	private static final long serialVersionUID = 123L;

	public PicBinary(Memory mem, int off, int len, boolean isSigned, int intPart, int decPart,
			int[] dimensionsSize, int[] dimensions, String name, boolean decPointComma) {
		super(mem, off, intPart, decPart, isSigned, len, dimensionsSize, dimensions, name, false);
		isDecPointComma = decPointComma;
	}

	public PicBinary(CobolVar parent, int off, int len, boolean isSigned, int intPart, int decPart,
			int[] dimensionsSize, int[] dimensions, String name, boolean decPointComma) {
		super(parent, off, intPart, decPart, isSigned, len, dimensionsSize, dimensions, name, false);
		isDecPointComma = decPointComma;
	}

	/** A literal of len bytes holding value. */
	public PicBinary(long value, int len, boolean isSigned, int intPart, int decPart,
			boolean decPointComma) {
		this(new MemoryFast(len), 0, len, isSigned, intPart, decPart, null, null, "$literal$", decPointComma);
		set(value);
		isFinal = true;
	}

	public boolean isBigEndian() {
		return true;
	}

	/** Byte i (0 the most significant) of the item in memory. */
	private int pos(int i) {
		return isBigEndian() ? curOffset + i : end - 1 - i;
	}

	void updateMemory(Memory mem, CobolNum n) {
		if (len <= 8) {
			internalSet(mem, n.getUnscaledLong());
		} else {
			byte[] b = n.bigCobDecValue().setScale(Math.max(decLen, 0)).toByteArray();
			byte fill = (byte) (b[0] < 0 ? 0xFF : 0);
			for (int i = len - 1, k = b.length - 1; i >= 0; i--, k--)
				mem.put(pos(i), k >= 0 ? b[k] : fill);
		}
	}

	/** Writes the unscaled value v into the len bytes of the item. */
	void internalSet(Memory mem, long v) {
		for (int i = len - 1; i >= 0; i--, v >>= 8)
			mem.put(pos(i), (byte) v);
	}

	void updateCache(Memory mem, CobolNum n) {
		if (len <= 8) {
			long v = 0;
			for (int i = 0; i < len; i++)
				v = (v << 8) | (mem.get(pos(i)) & 0xFF);
			if (signed && len < 8 && (v & (1L << (8 * len - 1))) != 0)
				v |= -1L << (8 * len);
			n.set(v, decLen);
		} else {
			byte[] b = new byte[len];
			for (int i = 0; i < len; i++)
				b[i] = mem.get(pos(i));
			BigInteger v = signed ? new BigInteger(b) : new BigInteger(1, b);
			n.set(new BigCobolDec(v.toByteArray(), true, decLen));
		}
	}

	public void defaultInitialize() {
		set(0L, 0, false, false);
	}
}
