/*
 * Packs a bit field into bytes instead of storing one character per bit. The value occupies
 * bitLength bits starting at bit currBitOffset of the byte at getOffset, with bits numbered from
 * the most significant and spilling into the following bytes. Setters reuse the inherited
 * getBitValue builders to get a 0/1 string and write it with setBits, while toString and tolong
 * read the same bit walk back, so the inherited getters, moves and comparisons work on packed data
 * unchanged. Array element access and subBit turn a bit distance into a byte step plus a bit
 * position within that byte.
 */
package com.veltera.types_n;

import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.FloatingPointConverter;

public class Pic1Bit extends Pic1 {

	/**
	 * Bit position within the first byte for the declared field; element and sub-bit positions are
	 * computed from it.
	 */
	private int bitOffset;
	/**
	 * Bit position used for reads and writes; it equals bitOffset until intAt sets it for a
	 * particular element.
	 */
	private int currBitOffset;
	/**
	 * Width in bits, kept apart from the byte length passed to the superclass.
	 */
	private int bitLength;
	
	//subordinate pic
	public Pic1Bit(Memory memory, int offset, int length, int[] dimensions, int[] dimensionsSize, String pic, boolean isDecimalPointComma, int bitOffset, int bitLength) {
		super(memory, offset, length, dimensions, 
			  dimensionsSize, pic, isDecimalPointComma);
		this.bitOffset = bitOffset;
		this.currBitOffset = bitOffset;
		this.bitLength = bitLength;
	}

	public Pic1Bit(CobolVar cv, int offset, int length, int[] dimensions, int[] dimensionsSize, String pic, boolean isDecimalPointComma, int bitOffset, int bitLength) {
		super(cv, offset, length, dimensions, 
			  dimensionsSize, pic, isDecimalPointComma);
		this.bitOffset = bitOffset;
		this.currBitOffset = bitOffset;
		this.bitLength = bitLength;
	}

	public int getBitOffset() {
		return currBitOffset;
	}

	public int getBitLength() {
		return bitLength;
	}

	/**
	 * Validates and pads like Pic1 but writes packed bits instead of text; the return value still
	 * flags non-binary or empty input.
	 */
	public boolean set(String value) {
		StringBuilder sb = new StringBuilder();
		boolean val = getBitValue(value, sb);
		setBits(sb);
		return val;
	}

	/**
	 * Walks bit by bit from currBitOffset and moves to the next byte after bit 7; for
	 * currBitOffset 6 and width 4 it touches bits 6 and 7 of the first byte and bits 0 and 1 of
	 * the next. Each bit is set or cleared with a read-modify-write, which leaves neighbouring
	 * bits in the same byte untouched. sb must hold at least bitLength characters, and every
	 * getBitValue overload supplies that many.
	 */
	private void setBits(StringBuilder sb) {
		Memory mem = getMemory();
		int off = getOffset();
		int offBit = currBitOffset;
		for (int i = 0; i < bitLength; i++) {
			if (offBit == 8) {
				offBit = 0;
				off++;
			}
			if (sb.charAt(i) == '1') {
				mem.put(off, (byte)(mem.get(off) | SET_BIT[offBit]));
			} else {
				mem.put(off, (byte)(mem.get(off) & UNSET_BIT[offBit]));
			}
			offBit++;
		}
	}

	public boolean set(boolean value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		setBits(sb);
		return false;
	}

	public boolean set(byte value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		setBits(sb);
		return false;
	}

	public boolean set(short value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		setBits(sb);
		return false;
	}

	public boolean set(int value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		setBits(sb);
		return false;
	}

	public boolean set(long value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		setBits(sb);
		return false;
	}

	public boolean set(float value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.floatToIntBits(value), sb);
		setBits(sb);
		return false;
	}

	public boolean set(double value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.doubleToLongBits(value), sb);
		setBits(sb);
		return false;
	}

	/**
	 * Reads the bits in the same order setBits writes them, giving one 0 or 1 character per bit.
	 */
	public String toString() {
		Memory mem = getMemory();
		int off = getOffset();
		int offBit = currBitOffset;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitLength; i++) {
			if (offBit == 8) {
				offBit = 0;
				off++;
			}
			if ((mem.get(off) & SET_BIT[offBit]) == 0) {
				sb.append('0');
			} else {
				sb.append('1');
			}
			offBit++;
		}
		return sb.toString();
	}

	/**
	 * Reads directly from memory and places the first bit read at the highest of the low bitLength
	 * positions; bits 1, 0, 1 give 5.
	 */
	public long tolong() {
		Memory mem = getMemory();
		int off = getOffset();
		int offBit = currBitOffset;
		long val = 0;
		for (int i = BIT_MASK.length-bitLength; i < BIT_MASK.length; i++) {
			if (offBit == 8) {
				offBit = 0;
				off++;
			}
			if ((mem.get(off) & SET_BIT[offBit]) != 0) {
				val |= BIT_MASK[i];
			}
			offBit++;
		}
		return val;
	}

	/**
	 * The byte offset comes from the inherited lookup; the bit position inside that byte is then
	 * recomputed for this element.
	 */
	public CobolVar intAt(int[] occurs) {
		Pic1Bit c = (Pic1Bit)super.intAt(occurs);
		c.currBitOffset = getBitOffsetIncr(occurs);
		return c;
	}

	/**
	 * index counts from 1, so index - 1 elements are skipped along the first dimension.
	 */
	public CobolVar intAt(int index) {
		Pic1Bit c = (Pic1Bit)super.intAt(index);
		c.currBitOffset = getBitOffsetIncr(index-1, 0);
		return c;
	}
	
	/**
	 * Byte step to element index: with total bits = index * element size + bitOffset, the three
	 * branches together give total / 8. For bitOffset 3, size 5 and index 2, the total of 13 gives
	 * a step of 1 byte.
	 */
	protected int getOffsetIncr(int index, int dim) {
		int diff = (index * dimensionsSize[dim]) - 8 + bitOffset;
		if (diff < 0) {
			return 0;
		} else if (diff == 0) {
			return 1;
		} else {
			return diff/8 + 1;
		}
	}
	
	/**
	 * Same byte step, treating the inherited offset increment for the occurs list as a bit
	 * distance.
	 */
	protected int getOffsetIncr(int[] occurs) {
		int diff = (super.getOffsetIncr(occurs)) - 8 + bitOffset;
		if (diff < 0) {
			return 0;
		} else if (diff == 0) {
			return 1;
		} else {
			return diff/8 + 1;
		}
	}

	/**
	 * Bit position inside the byte reached by the step, equal to total % 8 for the same total; the
	 * example total of 13 gives bit 5.
	 */
	private int getBitOffsetIncr(int index, int dim) {
		int diff = (index * dimensionsSize[dim]);
		int diff2 = diff - 8 + bitOffset;
		if (diff2 < 0) {
			return diff + bitOffset;
		} else if (diff2 == 0) {
			return 0;
		} else {
			return diff2 % 8;
		}
	}
	
	private int getBitOffsetIncr(int[] occurs) {
		int diff = super.getOffsetIncr(occurs);
		int diff2 = diff - 8 + bitOffset;
		if (diff2 < 0) {
			return diff + bitOffset;
		} else if (diff2 == 0) {
			return 0;
		} else {
			return diff2 % 8;
		}
	}

	/**
	 * The default length runs to the last bit and is measured in bits rather than bytes.
	 */
	public Pic1Bit subBit(int index) {
		return subBit(index, getBitLength() - index + 1);
	}

	/**
	 * Same bounds checking and clamping as Pic1.subBit, counted in bits; with substrUnbound, the
	 * limit is the bits left in the memory block after currBitOffset. The start bit is index - 1 +
	 * bitOffset from getOffset, split into a byte step and a bit position: for bitOffset 6 and
	 * index 4 it is 9, so the view starts at bit 1 of the next byte. The view's byte length is l /
	 * 8 rounded down, while its bit width is l.
	 */
	public Pic1Bit subBit(int index, int len) {
		int myLen = getBitLength();
		int valid = checkSubLen(index, len, myLen);
		if (valid <= 0) {
			switch (substringCheck) {
			case 1:
				throw new VelteraRuntimeException(1, name + "(" + index + ":" + len + ") [" + myLen + "]");
			case -1:
				Factory.log("CHECK SUBSTRING: detected index out of bound " + name + "(" + index + ":" + len + ") [" + myLen + "]");
			}
		}
		
		if (index < 1) {
			index = 1;
		}
		Pic1Bit sub;
		if (substr0lenAll || len > 0) {
			int l;
			if (len <= 0) {
				l = myLen - index + 1;
			} else {
				if (com.veltera.rts.Factory.substrUnbound) {
					l =  (getMemory().length - getOffset()) * 8 - currBitOffset;
				} else {
					l = myLen;
				}
				l = Math.max(0, Math.min(len, l - index + 1)); //len can be negative
			}
			int i = index - 1;
			index = i - 8 + bitOffset;
			int newOffBit;
			int newOff;
			if (index < 0) {
				newOffBit = i + bitOffset;
				newOff = getOffset();
			} else if (index == 0) {
				newOffBit = 0;
				newOff = getOffset() + 1;
			} else {
				newOffBit = index % 8;
				newOff = getOffset() + (index / 8) + 1;
			}
			sub = new Pic1Bit(getMemory(), newOff, l/8, null, null, name, isDecPointComma, newOffBit, l);
			if (memory.isDynamic()) {
				sub.memory = new MemMan(getMemory());
			}
		} else {
			// A zero-length request gives an empty packed view over fresh memory.
			sub = new Pic1Bit(Factory.getMem(0), 0, 0, null, null, "", false, 0, 0);
		}
		return sub;
	}
}
