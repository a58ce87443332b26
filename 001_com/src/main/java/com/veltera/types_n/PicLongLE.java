/*
 * Stores PicLong's signed 64-bit value least significant byte first. Only the byte-level read and
 * write are replaced, each keeping the parent's rule for a null memory, so all inherited setters
 * and arithmetic use this byte order.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.rts.Native;

public class PicLongLE extends PicLong implements Native {
	 private static final long serialVersionUID = 123L;

	public PicLongLE(Memory memory, int pos, int iDigit, int[] subsValue,
						  int[] maxSubsValue, String name, boolean decPointIsComma) {
		super(memory, pos, iDigit, subsValue, maxSubsValue, name, decPointIsComma);
	}

	public PicLongLE(CobolVar segment, int pos, int iDigit, int[] subsValue,
						  int[] maxSubsValue, String name, boolean decPointIsComma) {
		super(segment, pos, iDigit, subsValue, maxSubsValue, name, decPointIsComma);
	}

	protected void internalSet(final Memory mem, long val) {
		if(mem==null) { return; }

		int pos = curOffset;

		// The lowest byte goes first: 258 is stored as 02 01 00 00 00 00 00 00.
		mem.put(pos++, (byte) val);
		mem.put(pos++, (byte)(val >>> 8));
		mem.put(pos++, (byte)(val >>> 16));
		mem.put(pos++, (byte)(val >>> 24));
		mem.put(pos++, (byte)(val >>> 32));
		mem.put(pos++, (byte)(val >>> 40));
		mem.put(pos++, (byte)(val >>> 48));
		mem.put(pos , (byte)(val >>> 56));
	}

	protected long getLongFromMem(final Memory memory) {
		long l = 0;
		if(memory!=null) {
			// A local copy of curOffset is advanced, so the field is left untouched. The first two
			// bytes can stay in int arithmetic because shifts of 0 and 8 never reach bit 31. The
			// others are widened to long first; an int shift by 24 could set the sign and extend
			// it.
			int curOffset = this.curOffset;
			l = (memory.get(curOffset++) & 0xFF) |
				  ((memory.get(curOffset++) & 0xFF) << 8)|
				  ((long) (memory.get(curOffset++) & 0xFF) << 16)|
				  ((long) (memory.get(curOffset++) & 0xFF) << 24)|
				  ((long) (memory.get(curOffset++) & 0xFF) << 32)|
				  ((long) (memory.get(curOffset++) & 0xFF) << 40)|
				  ((long) (memory.get(curOffset++) & 0xFF) << 48)|
				  ((long) (memory.get(curOffset ) & 0xFF) << 56) ;
		} else if(value!=null) { l = value.getUnscaledLong(); }
		return l;
	}
}
