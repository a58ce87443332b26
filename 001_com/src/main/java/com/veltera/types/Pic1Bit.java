package com.veltera.types;

import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;

/**
 * 1 bit numbers packed eight per byte, starting at a given bit offset
 * of the first byte.
 */
public class Pic1Bit extends Pic1 {

	/**
	 * bitOffset is the declared start bit in the first byte (0 = most significant); currBitOffset
	 * is where the element picked by the current index starts.
	 */
	private int bitOffset, currBitOffset, bitLength;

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
	public Pic1Bit(byte[] memory, int offset, int len, int[] occurs,
			int[] factor, String name, boolean decPointComma,
			int bitOffset, int bitLength) {
		super(memory, offset, len, occurs, factor, name, decPointComma);
		this.bitOffset = bitOffset;
		this.currBitOffset = bitOffset;
		this.bitLength = bitLength;
	}

	public Pic1Bit(CobolVar var, int offset, int len, int[] occurs,
			int[] factor, String name, boolean decPointComma,
			int bitOffset, int bitLength) {
		super(var, offset, len, occurs, factor, name, decPointComma);
		this.bitOffset = bitOffset;
		this.currBitOffset = bitOffset;
		this.bitLength = bitLength;
	}

	/**
	 * @return the starting byte-bit offset
	 */
	public int getBitOffset() {
		return currBitOffset;
	}

	/**
	 * @return the bit length
	 */
	public int getBitLength() {
		return bitLength;
	}

	/**
	 * Moves s to the current instance.
	 *
	 * @param s
	 *            the String to be moved.
	 */
	public boolean set(String s) {
		StringBuilder sb = new StringBuilder();
		boolean doSet = getBitValue(s,sb);
		// Writes the bits straight into memory instead of storing the string, because bits share
		// bytes with their neighbours.
		setBits(sb);
		return doSet;
	}

	/**
	 * Bits run from the most significant bit onward and move to the next byte after bit 7; only
	 * the targeted bits change, so other bits in the same bytes are kept.
	 */
	private void setBits(StringBuilder sb) {
		byte[] memory = getMemory();
		int offset = getOffset();
		int boffs = currBitOffset;
		for (int i = 0; i < bitLength; i++, boffs++) {
			if (boffs == 8) {
				boffs = 0;
				offset++;
			}
			if (sb.charAt(i) == '1') {
				memory[offset] |= SET_BIT[boffs];
			} else {
				memory[offset] &= UNSET_BIT[boffs];
			}
		}
	}

	public boolean set(boolean boo) {
		StringBuilder sb = new StringBuilder();
		getBitValue(boo, sb);
		setBits(sb);
		return false;
	}

	public boolean set(byte by) {
		StringBuilder sb = new StringBuilder();
		getBitValue(by, sb);
		setBits(sb);
		return false;
	}

	public boolean set(short sh) {
		StringBuilder sb = new StringBuilder();
		getBitValue(sh, sb);
		setBits(sb);
		return false;
	}

	public boolean set(int i) {
		StringBuilder sb = new StringBuilder();
		getBitValue(i, sb);
		setBits(sb);
		return false;
	}

	public boolean set(long lng) {
		StringBuilder sb = new StringBuilder();
		getBitValue(lng, sb);
		setBits(sb);
		return false;
	}

	public boolean set(float flt) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.floatToIntBits(flt), sb);
		setBits(sb);
		return false;
	}

	public boolean set(double dbl) {
		StringBuilder sb = new StringBuilder();
		getBitValue(FloatingPointConverter.doubleToLongBits(dbl), sb);
		setBits(sb);
		return false;
	}

	public String toString() {
		byte[] memory = getMemory();
		int offset = getOffset();
		int boffs = currBitOffset;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bitLength; i++, boffs++) {
			if (boffs == 8) {
				boffs = 0;
				offset++;
			}
			if ((memory[offset] & SET_BIT[boffs]) == 0) {
				sb.append('0');
			} else {
				sb.append('1');
			}
		}
		return sb.toString();
	}

	public long tolong() {
		byte[] memory = getMemory();
		int offset = getOffset();
		int boffs = currBitOffset;
		long ret = 0;
		// Same order as setBits: the first stored bit lands in the highest of the bitLength
		// weights, e.g. stored "110" gives 6.
		for (int i = BIT_MASK.length - bitLength; i < BIT_MASK.length; i++, boffs++) {
			if (boffs == 8) {
				boffs = 0;
				offset++;
			}
			if ((memory[offset] & SET_BIT[boffs]) != 0) {
				ret |= BIT_MASK[i];
			}
		}
		return ret;
	}


	public CobolVar intAt(int[] bRelIndex) {
		Pic1Bit bpx = (Pic1Bit) super.intAt(bRelIndex);
		// The byte offset comes from the overridden getOffsetIncr; the bit within that byte is set
		// here.
		bpx.currBitOffset = getBitOffsetIncr(bRelIndex);
		return bpx;
	}

	public CobolVar intAt(int bRelIndex) {
		Pic1Bit bpx = (Pic1Bit) super.intAt(bRelIndex);
		bpx.currBitOffset = getBitOffsetIncr(bRelIndex - 1, 0);
		return bpx;
	}

	protected int getOffsetIncr(int bRelIndex, int bDim) {
		// Turns a bit distance into a byte step: distance plus start bit minus 8, e.g. start 5 and
		// distance 3 give 0, so one byte; start 5 and distance 12 give 9, so 9/8+1 = 2 bytes.
		int value = bRelIndex * dimensionsSize[bDim] - 8 + bitOffset;
		if (value < 0) {
			return 0;
		} else
		if (value == 0) {
			return 1;
		} else {
			return (value / 8) + 1;
		}
	}

	protected int getOffsetIncr(int[] bRelIndex) {
		int off = super.getOffsetIncr(bRelIndex) - 8 + bitOffset;
		if (off < 0) {
			return 0;
		} else if (off == 0) {
			return 1;
		} else {
			return (off / 8) + 1;
		}
	}

	private int getBitOffsetIncr(int bRelIndex, int bDim) {
		// Same split as getOffsetIncr, here giving the bit left over, e.g. start 5 and distance 12
		// give bit 1 of the byte two bytes on.
		int value = bRelIndex * dimensionsSize[bDim];
		int offset = value - 8 + bitOffset;
		if (offset < 0) {
			return value + bitOffset;
		} else if (offset == 0) {
			return 0;
		} else {
			return offset % 8;
		}
	}

	private int getBitOffsetIncr(int[] bRelIndex) {
		int value = super.getOffsetIncr(bRelIndex);
		int offset = value - 8 + bitOffset;
		// The element stays in the first byte, so its bit is simply start plus distance.
		if (offset < 0) {
			return value + bitOffset;
		} else if (offset == 0) {
			return 0;
		} else {
			return offset % 8;
		}
	}

	/**
	 * Creates a new instance that points to a bit substring of this
	 * object's value.
	 *
	 * @param begin
	 *            the inclusive starting point of the substring
	 *
	 * @return a new substring instance.
	 */
	public Pic1Bit subBit(int begin) {
		return subBit(begin, getBitLength() - begin + 1);
	}

	/**
	 * Creates a new instance that points to a bit substring of this
	 * object's value.
	 *
	 * @param begin
	 *            the inclusive starting point of the substring.
	 * @param len
	 *            the length of the substring.
	 *
	 * @return a new substring instance.
	 */
	public Pic1Bit subBit(int begin, int len) {
		int ilen = getBitLength();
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
		if (begin < 1) begin = 1;
		Pic1Bit bpx;
		// An empty result gets an empty byte array, so set and toString loop zero times.
		if (!substr0lenAll && len <= 0) {
			bpx = new Pic1Bit(new byte[0], 0, 0, null, null, "", false, 0, 0);
		} else {
			int ln;
			if (len <= 0) {
				ln = ilen - begin + 1;
			} else {
				ln = Math.max(0,Math.min(len, (Factory.substrUnbound ?
						(getMemory().length - getOffset())*8 - currBitOffset : ilen) - begin + 1));
			}
			// Same byte/bit split as getBitOffsetIncr: e.g. bitOffset 6 and begin 4 give val 1, so
			// bit 1 of the next byte.
			int val = begin - 1 - 8 + bitOffset;
			int off;
			int boffs;
			if (val < 0) {
				boffs = begin - 1 + bitOffset;
				off = 0;
			} else if (val == 0) {
				boffs = 0;
				off = 1;
			} else {
				boffs = val % 8;
				off = (val / 8) + 1;
			}
			bpx = new Pic1Bit(
					getMemory(),
					getOffset() + off, ln / 8,
					null,
					null,
					name,
					isDecPointComma,
					boffs, ln);
			if (memory.isDynamic()) {
				bpx.memory = new MemMan(getMemory());
			}
		}
		return bpx;
	}
}
