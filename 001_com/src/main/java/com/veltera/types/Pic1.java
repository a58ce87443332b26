/*
 * Holds a bit field as a row of '0'/'1' positions, one position per bit, written through the
 * inherited string setter. Each setter turns its input into a bit string sized to getBitLength()
 * with one of the getBitValue overloads, then stores it with super.set(..., true). Readers go the
 * other way: toString() is read back and rebuilt into a long, which the narrower conversions cast
 * down. Pic1Bit overrides getBitLength, the setters and the readers to pack bits eight per byte,
 * but reuses getBitValue and the masks declared here.
 */
package com.veltera.types;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;

/**
 * 1 bit numbers managed as PIC 1.
 */
public class Pic1 extends CobolVar {

	/**
	 * Entry n selects bit position n of a byte, counted from the most significant bit; the
	 * UNSET_BIT entry with the same index is its complement, used to clear that one bit.
	 */
	static final int[] SET_BIT = { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };
	static final int[] UNSET_BIT = { 0x7F, 0xBF, 0xDF, 0xEF, 0xF7, 0xFB, 0xFD, 0xFE };
	/**
	 * Entry i selects bit 63 - i of a long, so the last bitLen entries cover the low bitLen bits,
	 * highest first.
	 */
	static final long BIT_MASK[] = { 0x8000000000000000L, 0x4000000000000000L,
		0x2000000000000000L, 0x1000000000000000L, 0x0800000000000000L,
		0x0400000000000000L, 0x0200000000000000L, 0x0100000000000000L,
		0x0080000000000000L, 0x0040000000000000L, 0x0020000000000000L,
		0x0010000000000000L, 0x0008000000000000L, 0x0004000000000000L,
		0x0002000000000000L, 0x0001000000000000L, 0x0000800000000000L,
		0x0000400000000000L, 0x0000200000000000L, 0x0000100000000000L,
		0x0000080000000000L, 0x0000040000000000L, 0x0000020000000000L,
		0x0000010000000000L, 0x0000008000000000L, 0x0000004000000000L,
		0x0000002000000000L, 0x0000001000000000L, 0x0000000800000000L,
		0x0000000400000000L, 0x0000000200000000L, 0x0000000100000000L,
		0x0000000080000000L, 0x0000000040000000L, 0x0000000020000000L,
		0x0000000010000000L, 0x0000000008000000L, 0x0000000004000000L,
		0x0000000002000000L, 0x0000000001000000L, 0x0000000000800000L,
		0x0000000000400000L, 0x0000000000200000L, 0x0000000000100000L,
		0x0000000000080000L, 0x0000000000040000L, 0x0000000000020000L,
		0x0000000000010000L, 0x0000000000008000L, 0x0000000000004000L,
		0x0000000000002000L, 0x0000000000001000L, 0x0000000000000800L,
		0x0000000000000400L, 0x0000000000000200L, 0x0000000000000100L,
		0x0000000000000080L, 0x0000000000000040L, 0x0000000000000020L,
		0x0000000000000010L, 0x0000000000000008L, 0x0000000000000004L,
		0x0000000000000002L, 0x0000000000000001L };

	/**
	 * Constructs a PIC 1 variable.
	 *
	 * @param memory
	 *            the memory used by this variable.
	 * @param offset
	 *            the starting offset in the <i>memory</i> array.
	 * @param len
	 *            the length of the PIC 1 variable.
	 * @param occurs
	 *            the occurs range of the variable.
	 * @param name
	 *            the name of the variable.
	 */
	public Pic1(byte[] memory, int offset, int len, int[] occurs,
			int[] factor, String name, boolean decPointComma) {
		super(memory, offset, len, occurs, factor, name, decPointComma);
	}

	public Pic1(CobolVar var, int offset, int len, int[] occurs,
			int[] factor, String name, boolean decPointComma) {
		super(var, offset, len, occurs, factor, name, decPointComma);
	}

	/**
	 * Constructs a PIC 1 literal.
	 *
	 * @param s
	 *            the value of the variable.
	 */
	public Pic1(String s) {
		// A literal gets one byte per character of s and is marked final only after its value is
		// stored.
		this(new byte[s.length()], 0, s.length(), null, null, "$literal$", false);
		this.set(s);
		isFinal = true;
	}

	/**
	 * Constructs a PIC 1 literal starting from a long value.
	 *
	 * @param value the numeric value of the variable.
	 * @param len the length of the PIC 1 literal.
	 */
	public Pic1(long value, int len) {
		// Only the low len bits of value are kept, as getBitValue(long, ...) does for every
		// numeric setter.
		this(new byte[len], 0, len, null, null, "$literal$", false);
		this.set(value);
		isFinal = true;
	}

	/**
	 * @return the starting byte-bit offset
	 */
	public int getBitOffset() {
		// The plain variable reuses its byte offset and length as bit offset and bit length.
		return getOffset();
	}

	/**
	 * @return the bit length
	 */
	public int getBitLength() {
		return getLength();
	}

	/**
	 * Moves s to the current instance.
	 *
	 * @param s
	 *            the String to be moved.
	 */
	public boolean set(String s) {
		StringBuilder sb = new StringBuilder();
		// doSet comes back true when s was null or empty or held a character other than '0' or
		// '1'.
		boolean doSet = getBitValue(s,sb);
		super.set(sb.toString(), true);
		return doSet;
	}

	/**
	 * Copies at most bitLen characters, left aligned, turning any other character into '0' and
	 * padding on the right with zeros: bitLen 4 and "1x" give "1000" with the flag set.
	 */
	protected boolean getBitValue(String s, StringBuilder sb) {
		boolean doSet = false;
		int bitLen = getBitLength();
		int sLen = 0;
		if (s != null && ((sLen = s.length()) > 0)) {
			char [] chars = s.toCharArray();
			for (int i = 0; i < chars.length && i < bitLen; i++) {
				switch (chars[i]) {
				case '0':
				case '1':
					sb.append(chars[i]);
					break;
				default:
					doSet = true;
					sb.append('0');
				}
			}
		} else {
			doSet = true;
		}
		// Starts at sLen, so input as long as or longer than bitLen adds no padding.
		for (int i = sLen; i < bitLen; i++) {
			sb.append("0");
		}
		return doSet;
	}

	/**
	 * Emits the low bitLen bits of lng, most significant first: bitLen 3 and lng 5 start at
	 * BIT_MASK[61] and give "101". The start index assumes bitLen is at most 64.
	 */
	protected void getBitValue(long lng, StringBuilder sb) {
		int bitLen = getBitLength();
		for (int i = BIT_MASK.length - bitLen; i < BIT_MASK.length; i++) {
			if ((lng & BIT_MASK[i]) == 0) {
				sb.append('0');
			} else {
				sb.append('1');
			}
		}
	}

	/**
	 * The flag lands in the last position, after bitLen - 1 zeros: true with bitLen 3 gives "001".
	 */
	protected void getBitValue(boolean b, StringBuilder sb) {
		int bitLen = getBitLength();
		for (int i = 0; i < bitLen - 1; i++) {
			sb.append('0');
		}
		if (b) { sb.append('1'); } else { sb.append('0'); }
	}

	public boolean set(Object obj) {
		if (obj != null) {
			// A null argument raises NullPointerException instead of clearing the field.
			return set(obj.toString());
		} else {
			throw new NullPointerException();
		}
	}

	public boolean set(boolean boo) {
		StringBuilder sb = new StringBuilder();
		getBitValue(boo, sb);
		super.set(sb.toString(), true);
		return false;
	}

	/**
	 * The byte widens to long with sign extension, so -1 with a bit length of 10 stores ten ones.
	 */
	public boolean set(byte by) {
		StringBuilder sb = new StringBuilder();
		getBitValue(by, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(char ch) {
		// Stores the character code, not its digit: '1' is stored as 49.
		return set((int)ch);
	}

	public boolean set(short sh) {
		StringBuilder sb = new StringBuilder();
		getBitValue(sh, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(int i) {
		StringBuilder sb = new StringBuilder();
		getBitValue(i, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(long lng) {
		StringBuilder sb = new StringBuilder();
		getBitValue(lng, sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(float flt) {
		StringBuilder sb = new StringBuilder();
		// The IEEE bit pattern from FloatingPointConverter is stored, cut to the low bitLen bits.
		getBitValue(FloatingPointConverter.floatToIntBits(flt), sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean set(double dbl) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.doubleToLongBits(dbl), sb);
		super.set(sb.toString(), true);
		return false;
	}

	public boolean toboolean() {
		String s = toString();
		// Reads only the leftmost position.
		return (s.length() > 0 && s.charAt(0) == '1');
	}

	public byte tobyte() {
		return (byte)tolong();
	}

	public char tochar() {
		return (char)toint();
	}

	public short toshort() {
		return (short) tolong();
	}

	public int toint() {
		return (int)tolong();
	}

	public long tolong() {
		char [] chars = toString().toCharArray();
		long ret = 0;
		// Walks from the rightmost character towards the left, so the last position is bit 0:
		// "101" gives 5 and "0011" gives 3.
		for (int i = chars.length - 1, j = BIT_MASK.length - 1; i >= 0; i--, j--) {
			if (chars[i] == '1') {
				ret |= BIT_MASK[j];
			}
		}
		return ret;
	}
	public float tofloat() {
		return FloatingPointConverter.intBitsToFloat(toint());
	}

	public double todouble() {
		return FloatingPointConverter.longBitsToDouble(tolong());
	}

	void updateMemory(byte[] mem) {
		/*don't call super.updatememory */
	}

	public int compareTo(CobolVar v) {
		// Compares the text; for two bit strings of equal length this matches their numeric order.
		return toString().compareTo(v.toString());
	}

	public int compareTo(NumericVar numvar) {
		// Reduces the difference of the two long values to -1, 0 or 1.
		long diff = tolong() - numvar.tolong();
		return ((diff > 0) ? 1 : (diff < 0 ? -1 : 0));
	}

	public int compareTo(NumericVar num, int[] rex) {
		return -1;
	}

	int internalCompare(ICobolVar v) {
		// Lets v run its own comparison against this and flips the sign, so the result is relative
		// to this.
		return -((CobolVar) v).compareTo(this);
	}

	public CobolVar moveTo(PicNumEdit peNumEdit) {
		throw new VelteraRuntimeException(151, toString());
	}

	public CobolVar moveTo(NumericVar numvar) {
		// Numeric targets receive the integer value; the moves below copy the bit text instead.
		numvar.set(tolong());
		return this;
	}

	public boolean isTrue() {
		// True only for a one-position field holding 1.
		return toString().equals("1");
	}

	public CobolVar moveTo(PicN picn) {
		picn.set(toString());
		return this;
	}

	public CobolVar moveTo(PicX picx) {
		picx.set(toString());
		return this;
	}

	public CobolVar moveTo(Pic1 pic1) {
		pic1.set(toString());
		return this;
	}

	public CobolNum num() {
		return CobolNum.noo(tolong(),0);
	}

	void internalSet(CobolVar v) {
		// Numeric sources go through their long value, all others through their text.
		if (v instanceof NumericVar) {
			set(v.tolong());
		} else {
			set(v.toString());
		}
	}

	/**
	 * Stores false, which clears every position.
	 */
	public void defaultInitialize() {
		set(false);
	}

	public Pic1 byVal() {
		byValue = true;
		return this;
	}

	protected int getCategory() {
		return BOOLEAN;
	}

	public Pic1 at(int[] bRelIndex) {
		return (Pic1) intAt(bRelIndex);
	}

	public Pic1 at(int bRelIndex) {
		return (Pic1) intAt(bRelIndex);
	}

	public Pic1 offs(int bRelOffset) {
		return (Pic1) intOffs(bRelOffset);
	}

	public Pic1 offsNC(int bRelOffset) {
		return (Pic1) intOffsNC(bRelOffset);
	}

	/**
	 * Creates a new PIC 1 instance that points to a substring of this
	 * object's value.
	 *
	 * @param begin
	 *            the inclusive starting point of the substring
	 *
	 * @return a new substring instance.
	 */
	public Pic1 subBit(int begin) {
		// Takes everything from begin to the end: begin 3 of an 8-bit field gives length 6.
		return subBit(begin, getLen() - begin + 1);
	}

	/**
	 * Creates a new PIC 1 instance that points to a substring of this
	 * object's value.
	 *
	 * @param begin
	 *            the inclusive starting point of the substring
	 * @param len
	 *            the length of the substring.
	 *
	 * @return a new substring instance.
	 */
	public Pic1 subBit(int begin, int len) {
		int ilen = getLen();
		// A cmp of zero or less is logged when substringCheck is -1, throws when it is 1, and is
		// otherwise ignored.
		int cmp = checkSubLen(begin,len,ilen);
		if (cmp <= 0) {
			switch (substringCheck) {
			case -1:
				Factory.log("CHECK SUBSTRING: detected index out of bound "+
						name + "("+begin+":"+len+") [" + ilen + "]");
				break;
			case 1:
				throw new VelteraRuntimeException(1,name +
						"("+begin+":"+len+") [" + ilen + "]");
			}
		}
		// A begin below 1 is clamped to the first position after the check has reported it.
		if (begin < 1) begin = 1;
		Pic1 bpx;
		// Unless substr0lenAll is set, a length of zero or less yields an empty variable over a
		// new zero-length array.
		if (!substr0lenAll && len <= 0) {
			bpx = new Pic1(new byte[0], 0, 0, null, null, null, false);
		} else {
			int ln;
			if (len <= 0) {
				ln = ilen - begin + 1;
			} else {
				// The length is clamped to what remains after begin, measured to the end of memory
				// when Factory.substrUnbound is set: length 8, begin 3 and len 10 give min(10, 6)
				// = 6.
				ln = Math.max(0,Math.min(len, (Factory.substrUnbound ?
						getMemory().length - getOffset() : ilen) - begin + 1));
			}
			// The result is a view on the same array, so writes through it change this variable.
			bpx = new Pic1(
					getMemory(),
					getOffset() + begin - 1, ln,
					null,
					null,
					name,
					isDecPointComma);
			// Dynamic memory gets a new MemMan built from the same array for the view.
			if (memory.isDynamic()) {
				bpx.memory = new MemMan(getMemory());
			}
		}
		return bpx;
	}

	/**
	 * Space, zero, all-zero and low values all clear every position.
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

	public void setHighValues() {
		// Builds bitLen ones and stores them through set(String).
		int bitLen = getBitLength();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitLen; i++) {
			sb.append("1");
		}
		set(sb.toString());
	}

}
