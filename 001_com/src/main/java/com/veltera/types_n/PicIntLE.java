/*
 * Holds the same four-byte signed integer as its parent, but stores it least significant byte
 * first. Only the two methods that touch the bytes are replaced, so every inherited setter and
 * arithmetic method works unchanged on this byte order.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.rts.Native;

public class PicIntLE extends PicInt implements Native {

	 private static final long serialVersionUID = 123L;

	public PicIntLE(Memory memory, int pos, int iDigit, int[] subsValue,
		 int[] maxSubsValue, String name, boolean decPointIsComma) {
		super(memory, pos, iDigit, subsValue,
						maxSubsValue, name, decPointIsComma);
	}

	public PicIntLE(CobolVar segment, int pos, int iDigit, int[] subsValue,
					  int[] maxSubsValue, String name, boolean decPointIsComma) {
		super(segment, pos, iDigit, subsValue,
						maxSubsValue, name, decPointIsComma);
	}


	protected void internalSet(final Memory mem, long val) {
		// The low byte goes first: 0x01020304 is stored as 04 03 02 01.
		int pos = curOffset;
		mem.put(pos++, (byte) (val  & 0xFF));
		mem.put(pos++, (byte) ((val >>> 8 ) & 0xFF));
		mem.put(pos++, (byte) ((val >>> 16) & 0xFF));
		mem.put(pos  , (byte) ((val >>> 24) & 0xFF));
	}

	// 4 bytes little endian, read as a signed int
	protected long getLongFromMem(final Memory mem) {
		int pos = curOffset;
		// The last byte lands in bit 31 in int arithmetic, so the sign survives widening: FE FF FF
		// FF reads as -2.
		final long l = (mem.get(pos++) & 0xFF)
			| ((mem.get(pos++) & 0xFF) << 8) | ((mem.get(pos++) & 0xFF) << 16)
			| ((mem.get(pos) & 0xFF) << 24);
		return l;
	}

}
