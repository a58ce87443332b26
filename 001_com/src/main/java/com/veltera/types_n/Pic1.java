/*
 * Represents a bit-string field that holds its value as one '0' or '1' character per bit, so the
 * inherited offset and length double as bit offset and bit length. Every setter first builds a
 * string of exactly getBitLength characters with one of the getBitValue overloads, then hands it
 * to the inherited set(String, boolean). Every numeric getter goes back through tolong, which
 * rebuilds a long from that text. Moves, comparisons and subBit views all use the same text form,
 * so a subclass that overrides getBitLength or toString changes the width and the source for all
 * of these paths.
 */
package com.veltera.types_n;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types.FloatingPointConverter;

public class Pic1 extends CobolVar {

	/**
	 * Single-bit masks for positions 0 to 7 of a byte, where position 0 is the most significant
	 * bit; UNSET_BIT holds the low eight bits of each mask's complement.
	 */
	final static int[] SET_BIT = { 128, 64, 32, 16, 8, 4, 2, 1 };
	final static int[] UNSET_BIT = { 127, 191, 223, 239, 247, 251, 253, 254 };
	/**
	 * BIT_MASK[i] has only bit 63 - i set, so the last bitLength entries address the low bitLength
	 * bits of a long, most significant first.
	 */
	final static long[] BIT_MASK = new long[] {
		0x8000000000000000L, 0x4000000000000000L, 0x2000000000000000L, 0x1000000000000000L,
		0x0800000000000000L, 0x0400000000000000L, 0x0200000000000000L, 0x0100000000000000L,
		0x0080000000000000L, 0x0040000000000000L, 0x0020000000000000L, 0x0010000000000000L,
		0x0008000000000000L, 0x0004000000000000L, 0x0002000000000000L, 0x0001000000000000L,
		0x0000800000000000L, 0x0000400000000000L, 0x0000200000000000L, 0x0000100000000000L,
		0x0000080000000000L, 0x0000040000000000L, 0x0000020000000000L, 0x0000010000000000L,
		0x0000008000000000L, 0x0000004000000000L, 0x0000002000000000L, 0x0000001000000000L,
		0x0000000800000000L, 0x0000000400000000L, 0x0000000200000000L, 0x0000000100000000L,
		0x0000000080000000L, 0x0000000040000000L, 0x0000000020000000L, 0x0000000010000000L,
		0x0000000008000000L, 0x0000000004000000L, 0x0000000002000000L, 0x0000000001000000L,
		0x0000000000800000L, 0x0000000000400000L, 0x0000000000200000L, 0x0000000000100000L,
		0x0000000000080000L, 0x0000000000040000L, 0x0000000000020000L, 0x0000000000010000L,
		0x0000000000008000L, 0x0000000000004000L, 0x0000000000002000L, 0x0000000000001000L,
		0x0000000000000800L, 0x0000000000000400L, 0x0000000000000200L, 0x0000000000000100L,
		0x0000000000000080L, 0x0000000000000040L, 0x0000000000000020L, 0x0000000000000010L,
		0x0000000000000008L, 0x0000000000000004L, 0x0000000000000002L, 0x0000000000000001L
	};

	//subordinate pic
	public Pic1(Memory memory, int offset, int length, int[] dimensions, int[] dimensionsSize, String pic, boolean isDecimalPointComma) {
		super(memory, offset, length, dimensions, dimensionsSize, pic, isDecimalPointComma);
	}
	
	public Pic1(CobolVar cv, int offset, int length, int[] dimensions, int[] dimensionsSize, String pic, boolean isDecimalPointComma) {
		super(cv, offset, length, dimensions, dimensionsSize, pic, isDecimalPointComma);
	}
	
	//literal
	public Pic1(String val) {
		// Memory is sized to the text length, one position per bit character.
		this(Factory.getMem(val.length()), 0, val.length(), null, null, "$literal$", false);
		this.set(val);
		isFinal = true;
	}
	
	//literal boolean
	public Pic1(long val, int bitLen) {
		// The width comes from bitLen, and set(long) keeps only the low bitLen bits of val; for
		// bitLen 3 and val 13 the stored text is 101.
		this(Factory.getMem(bitLen), 0, bitLen, null, null, "$literal$", false);
		this.set(val);
		isFinal = true;
	}

	/**
	 * Bits are stored one per position, so the plain offset and length are already measured in
	 * bits.
	 */
	public int getBitOffset() {
		return getOffset();
	}

	public int getBitLength() {
		return getLength();
	}
	
	/**
	 * Returns true when the text was null, empty or held anything other than 0 and 1; the field is
	 * still written with the cleaned value.
	 */
	public boolean set(String value) {
		StringBuilder sb = new StringBuilder();
		boolean val = getBitValue(value, sb);
		super.set(sb.toString(), true);
		return val;
	}
	
	public int compareTo(CobolVar cv) {
		return toString().compareTo(cv.toString());
	}
	
	/**
	 * Copies at most bitLength characters left to right, replacing any non-binary character with
	 * 0, then pads with 0 on the right. For width 5, "1x1" gives "10100" and returns true, while
	 * null or empty gives all zeros and also returns true.
	 */
	protected boolean getBitValue(String value, StringBuilder sb) {
		boolean invalid = false;
		int bitLen = getBitLength();
		int valueLen = value != null ? value.length() : 0;
		if (valueLen > 0) {
			char[] val = value.toCharArray();
			for (int i = 0; i < val.length && i < bitLen; i++) {
				switch (val[i]) {
				case '0':
				case '1':
					sb.append(val[i]);
					break;
				default:
					invalid = true;
					sb.append('0');
					break;
				}
			}
		} else {
			invalid = true;
		}
		for (int i = valueLen; i < bitLen; i++) {
			sb.append("0");
		}
		
		return invalid;
	}
	
	/**
	 * Writes the low bitLength bits of value, most significant first; for width 4 and value 5 the
	 * masks 8, 4, 2, 1 give "0101". The start index 64 - bitLength requires a width of at most 64.
	 */
	protected void getBitValue(long value, StringBuilder sb) {
		int bitLen = getBitLength();
		for (int i = BIT_MASK.length-bitLen; i < BIT_MASK.length; i++) {
			sb.append((value & BIT_MASK[i]) == 0 ? '0' : '1');
		}
	}
	
	/**
	 * Puts the boolean in the rightmost position after bitLength - 1 leading zeros, so true at
	 * width 4 becomes "0001".
	 */
	protected void getBitValue(boolean value, StringBuilder sb) {
		int bitLen = getBitLength();
		for (int i = 0; i < bitLen - 1; i++) {
			sb.append('0');
		}
		sb.append(value ? '1' : '0');
	}

	/**
	 * Null is rejected with a NullPointerException; any other object is stored through its
	 * toString text and gives the same validity result as set(String).
	 */
	public boolean set(Object val) {
		if (val != null) {
			return set(val.toString());
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Returns false, the same not-invalid result that set(String) gives for clean input.
	 */
	public boolean set(boolean value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(byte value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		super.set(sb.toString(), true);
		return false;
	}

	/**
	 * The char is widened to its numeric code and stored as an int.
	 */
	public boolean set(char value) {
		return set((int)value);
	}
	
	public boolean set(short value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(int value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(long value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(value, sb);
		super.set(sb.toString(), true);
		return false;
	}

	/**
	 * Stores the bit pattern from FloatingPointConverter.floatToIntBits rather than the numeric
	 * value; tofloat reverses it through toint.
	 */
	public boolean set(float value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.floatToIntBits(value), sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(double value) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.doubleToLongBits(value), sb);
		super.set(sb.toString(), true);
		return false;
	}

	/**
	 * Only the leftmost bit decides the result, and an empty value gives false.
	 */
	public boolean toboolean() {
		String s = toString();
		return s.length() > 0 ? s.charAt(0) == '1' : false;
	}
	
	public byte tobyte() {
		return (byte)tolong();
	}

	public char tochar() {
		return (char)toint();
	}
	
	public short toshort() {
		return (short)tolong();
	}

	public int toint() {
		return (int)tolong();
	}

	/**
	 * Maps characters from the right onto BIT_MASK starting at its last entry, so the rightmost
	 * character becomes bit 0; "0101" gives 5.
	 */
	public long tolong() {
		char[] chars = toString().toCharArray();
		long out = 0;
		for (int i = chars.length-1, j = BIT_MASK.length-1; i >= 0; i--, j--) {
			if (chars[i] == '1') {
				out |= BIT_MASK[j];
			}
		}
		return out;
	}

	public float tofloat() {
		return FloatingPointConverter.intBitsToFloat(toint());
	}

	public double todouble() {
		return FloatingPointConverter.longBitsToDouble(tolong());
	}
	
	void updateMemory(Memory newMemory) {
		// nothing to update for bit variables
	}
	
	/**
	 * Orders by the sign of the difference between both values as longs; 6 against 9 gives -1.
	 */
	public int compareTo(NumericVar nv) {
		long l = tolong() - nv.tolong();
		return l > 0 ? 1 : (l < 0 ? -1 : 0);
	}

	public int compareTo(NumericVar nv, int[] occurs) {
		// not numeric
		return -1;
	}

	//not numeric
	int internalCompare(ICobolVar cv) {
		// Asks the other variable to compare itself with this one and negates the answer, so the
		// ordering follows the other side's rules.
		return -((CobolVar)cv).compareTo(this);
	}
	
	public CobolVar moveTo(PicNumEdit var) {
		// Moving bits to a numeric-edited field is refused with runtime error 151, which carries
		// the current bit text.
		throw new VelteraRuntimeException(151, toString());
	}

	/**
	 * The receiving numeric field gets the value that tolong builds from the bits, so "101" moves
	 * as 5.
	 */
	public CobolVar moveTo(NumericVar numVar) {
		numVar.set(tolong());
		return this;
	}

	/**
	 * True only when the whole value is the single character 1, so a wider field never tests true.
	 */
	public boolean isTrue() {
		return toString().equals("1");
	}

	/**
	 * Alphanumeric and bit targets receive the 0 and 1 text rather than a number.
	 */
	public CobolVar moveTo(PicN var) {
		var.set(toString());
		return this;
	}
	
	public CobolVar moveTo(PicX var) {
		var.set(toString());
		return this;
	}
	
	public CobolVar moveTo(Pic1 var) {
		var.set(toString());
		return this;
	}

	public CobolNum num() {
		return CobolNum.noo(tolong(), 0);
	}
	
	/**
	 * Numeric sources are stored by value, so 5 becomes the low bits 101; any other source is read
	 * as 0 and 1 text, with non-binary characters turned to 0.
	 */
	void internalSet(CobolVar cv) {
		if (cv instanceof NumericVar) {
			set(cv.tolong());
		} else {
			set(cv.toString());
		}
	}

	public void defaultInitialize() {
		set(false);
	}

	protected int getCategory() {
		return BOOLEAN;
	}
	
	/**
	 * Sets the byValue flag and returns this so the call can be chained.
	 */
	public Pic1 byVal() {
		byValue = true;
		return this;
	}

	/**
	 * The element and offset accessors only narrow the inherited results to Pic1.
	 */
	public Pic1 at(int[] occurs) {
		return (Pic1)intAt(occurs);
	}

	public Pic1 at(int index) {
		return (Pic1)intAt(index);
	}
	
	public Pic1 offs(int offset) {
		return (Pic1)intOffs(offset);
	}
	
	public Pic1 offsNC(int offset) {
		return (Pic1)intOffsNC(offset);
	}
	
	/**
	 * Without a length, the view runs from index to the end; index counts from 1.
	 */
	public Pic1 subBit(int index) {
		return subBit(index, getLen() - index + 1);
	}

	/**
	 * Bounds are checked first: substringCheck 1 throws error 1, -1 only logs, and other values
	 * continue. The view shares this memory starting at bit index. For width 8, index 3 and length
	 * 10, the length is clipped to min(10, 8 - 3 + 1) = 6. When substrUnbound is set, the limit is
	 * the rest of the memory block instead of the field width.
	 */
	public Pic1 subBit(int index, int len) {
		int myLen = getLen();
		int valid = checkSubLen(index, len, myLen);
		if (valid <= 0) {
			switch (substringCheck) {
			case 1:
				throw new VelteraRuntimeException(1, name + "(" + index + ":" + len + ") [" + myLen + "]");
			case -1:
				Factory.log("CHECK SUBSTRING: detected index out of bound " + name + "(" + index + ":" + len + ") [" + myLen + "]");
			}
		}
		
		// Indexes below 1 are clamped so the view never starts before the field.
		if (index < 1) {
			index = 1;
		}
		Pic1 sub;
		if (substr0lenAll || len > 0) {
			int l;
			// A length of zero or less, which reaches here only when substr0lenAll is set, takes
			// everything from index to the end.
			if (len <= 0) {
				l = myLen - index + 1;
			} else {
				if (com.veltera.rts.Factory.substrUnbound) {
					l = getMemory().length - getOffset();
				} else {
					l = myLen;
				}
				l = Math.max(0, Math.min(len, l - index + 1)); //len can be negative
			}
			sub = new Pic1(getMemory(), getOffset() + index - 1, l, null, null, name, isDecPointComma);
			if (memory.isDynamic()) {
				sub.memory = new MemMan(getMemory());
			}
		} else {
			// Otherwise the result is an empty, zero-width view over fresh memory.
			sub = new Pic1(Factory.getMem(0), 0, 0, null, null, null, false);
		}
		return sub;
	}
	
	/**
	 * Space, zero and low values all clear every bit, because a bit field has no separate space or
	 * zero pattern.
	 */
	public void setSpace() {
		set(0);
	}

	public void setAllZero() {
		set(0);
	}

	public void setZero() {
		set(0);
	}

	public void setLowValues() {
		set(0);
	}

	/**
	 * High values set every bit to 1 across the current bit width.
	 */
	public void setHighValues() {
		int bitLen = getBitLength();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitLen; i++) {
			sb.append("1");
		}
		set(sb.toString());
	}


}
