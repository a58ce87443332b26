/*
 * Stores a signed 16-bit integer in two bytes of a Memory buffer, high byte first, and keeps
 * theValue's unscaled long in step with those bytes. Every setter and arithmetic method narrows
 * its result to short before writing, so values wrap within -32768..32767. The set methods return
 * true only when overflow detection is requested and overflow is found, and in that case they
 * write nothing. Arithmetic reads the current bytes through getLongFromMem rather than the cache,
 * then writes back through internalSet, which a subclass can override to change the byte order.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public class PicShort 
	extends NumericVar {
    
	private static final long serialVersionUID = 123L;
	
	public PicShort(Memory mem, int offset, int len, int[] occ, int[] oc,
			String picture, boolean canExpand) {
		super(mem, offset, bDigits(2, len, 0), 0, true, 2, occ, oc,
				picture, canExpand);
		if (mem != null) {
			// Only this constructor loads the cache from the bytes already in memory; the
			// buffer-based constructor skips this step.
			updateCache(mem, theValue);
		}
	}

	public PicShort(CobolVar buff, int offset, int len, int[] occ, int[] oc,
			String picture, boolean canExpand) {
		super(buff, offset, bDigits(2, len, 0), 0, true, 2, occ, oc,
				picture, canExpand);
	}

	@Override
	int getAlphaBuffSize() {
		return XLEN[2]+1;
	}
	
	@Override
	void updateMemory(Memory buffer, CobolNum value) {
		internalSet(buffer, value.getUnscaledLong());
	}

	@Override
	void updateMemory(Memory buffer) {
		internalSet(buffer, num().getUnscaledLong());
	}

	// big-endian: high byte first
	protected void internalSet(Memory buffer, long value) {
		int c = curOffset;
		// For example, 300 (0x012C) is written as 0x01 and then 0x2C.
		buffer.put(c++, (byte) (value >>> 8));
		buffer.put(c   , (byte) value);			// equal to: (buffer[c  ]) = (byte)value;
	}

	@Override
	void updateCache(Memory buffer, CobolNum tmpVal) {
		tmpVal.set(getLongFromMem(buffer), decLen);
	}

	@Override
	public void defaultInitialize() {
		getMemory().fill(curOffset, end, (byte) 0);
		theValue.lnUnscValue = 0;
	}
	
	protected long getLongFromMem(Memory buffer) {
		int c= curOffset;
		// Masking each byte with 255 stops sign extension, and the outer short cast restores the
		// sign, so the bytes 0xFF 0xFE decode to -2.
		return (short)((short)((((int)buffer.get(c++)) & 255)<<8) |
				             ((((int)buffer.get(c  )) & 255)));
	}
	
	@Override
	public boolean set(long value) {
		// The short cast wraps out-of-range input: for example, 40000 is stored as -25536.
		theValue.lnUnscValue = (short)value;
		internalSet(memory.getMemory(), theValue.lnUnscValue);
		return false;
	}
	
    @Override
    public boolean set(long num, int numDecLen, boolean rounded, boolean detectOv) {
		// The incoming scale is removed before storing; for example, with numDecLen 1, truncation
		// turns 95 into 9.
		if (numDecLen != 0) {
			if (rounded) {
				//0.5 is embedded (arrotondamento verso l'alto 9.5 => 10.0)
				num = CobolNum.roundUpIfNeeded(num, numDecLen)
						/ CobolNum.fact[numDecLen];
			} else {
				//Truncate (no arrotondo)
				num /= CobolNum.fact[numDecLen];
			}
		}
		// Returning here leaves both the bytes and the cache holding their previous value.
		if (detectOv && CobolNum.isLongOverflowByte(num, len, signed, numDecLen - decLen)) {
        	return true;
        }
		theValue.lnUnscValue = (short)num;
		internalSet(memory.getMemory(), theValue.lnUnscValue);
		return false;
    }
    
    @Override
    public boolean set(CobolNum num, boolean rounded, boolean detectOv) {
		if (detectOv && num.isOverflowByte(theValue, len, signed)) {
			return true;
		}
        theValue.lnUnscValue = (short)num.shortValue(rounded);
        internalSet(memory.getMemory(), theValue.lnUnscValue);
        return false;
    }
	
	@Override
	public void addToMe(long num) {
		Memory buffer = memory.getMemory();
		theValue.lnUnscValue = (short)(getLongFromMem(buffer)+num);
		internalSet(buffer, theValue.lnUnscValue);
	}

	@Override
	public void subFromMe(long num) {
		Memory buffer = memory.getMemory();
		theValue.lnUnscValue = (short)(getLongFromMem(buffer)-num);
		internalSet(buffer, theValue.lnUnscValue);
	}

	@Override
	public void multiplyByMe(long num) { 
		Memory buffer = memory.getMemory();
		theValue.lnUnscValue = (short)(getLongFromMem(buffer)*num);
		internalSet(buffer, theValue.lnUnscValue);
	}

	@Override
    public void divideIntoMe(boolean rounded, long num) {
        Memory buffer = memory.getMemory();
        // A zero divisor is passed to the cached number's own division instead of plain long
        // division, so that division handles the zero divisor.
        if (num == 0) {
            theValue.set(getLongFromMem(buffer));
            theValue.divideIntoMe(rounded, (short)num);	//casting la devo fare x
            										//dare errore (oppure mi perdo
            										//l'eccezione di divisione per 0)
            internalSet(buffer, theValue.intValue());
        } else {
            // Long division truncates toward zero, so -7 divided by 2 stores -3.
            theValue.lnUnscValue = (short)(getLongFromMem(buffer) / num);
            internalSet(buffer, theValue.lnUnscValue);
        }
    }
}
