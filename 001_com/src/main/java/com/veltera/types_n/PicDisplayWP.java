package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

/**
 * Class to handle cobol numeric missing part ( pic 999PPPP for example )
 * 
 */
public class PicDisplayWP extends PicDisplay {
	private static final long serialVersionUID = 123L;

	/**
	 * The length of the missing part
	 */
	private final short piLen;

	/**
	 * The integer part including the missing part
	 */
	private final short myIntLen;
	/**
	 * The decimal part including the missing part
	 */
	private final short myDecLen;

	/**
	 * Construct a new cobol numeric missing part
	 * <p>
	 * 
	 * @param memory memory where to place the piDisplay
	 * @param address the offset of this in memory
	 * @param intLen the length of the integer part outside the missing part
	 * @param decLen the length of the decimal part outside the missing part
	 * @param dimOccurs the dimension's occurrences
	 * @param maxOccurs the dimension's maximum occurrences
	 * @param pic the picture as string
	 * @param piLen the length of the missing part
	 */
	public PicDisplayWP(Memory memory, int address, int intLen,
		int decLen, boolean signed, int[] dimOccurs, int[] maxOccurs, String pic,
		int options, boolean defaultCommaSeparator, boolean defaultCurrencyPic, 
		boolean wDecimalPoint, int piLen) {
		// Digits covered by the P positions are not stored, so the inherited layout uses only
		// intLen and decLen while the cached value uses the widened lengths below.
		super(memory, address, intLen, decLen, signed, dimOccurs, maxOccurs,
			pic, options, defaultCommaSeparator, defaultCurrencyPic, wDecimalPoint);
		this.piLen = (short) piLen;
		// A positive piLen means trailing P positions (999PPP), which multiply by a power of ten
		// and leave no decimals; a negative piLen means leading P positions (PPP999), which shift
		// the stored digits right of the point. Example: intLen 3 and piLen 4 give myIntLen 7,
		// myDecLen 0.
		if (this.piLen > 0) {
			myIntLen = (short) (this.intLen + this.piLen);
			myDecLen = 0;
		} else if (this.piLen < 0) {
			myIntLen = 0;
			// Subtracting a negative piLen adds its size, so decLen 2 with piLen -3 gives myDecLen
			// 5.
			myDecLen = (short) (this.decLen - this.piLen);
		} else {
			myIntLen = this.intLen;
			myDecLen = this.decLen;
		}
		theValue = CobolNum.get(myIntLen, myDecLen);
	}

	/**
	 * Construct a new cobol numeric missing part
	 * <p>
	 * 
	 * @param variable the parent variable
	 * @param address the offset of this in memory
	 * @param intLen the length of the integer part outside the missing part
	 * @param decLen the length of the decimal part outside the missing part
	 * @param dimOccurs the dimension's occurrences
	 * @param maxOccurs the dimension's maximum occurrences
	 * @param pic the picture as string
	 * @param piLen the length of the missing part
	 */
	public PicDisplayWP(CobolVar variable, int address, int intLen,
		int decLen, boolean signed, int[] dimOccurs, int[] maxOccurs, String pic,
		int options, boolean defaultCommaSeparator, boolean defaultCurrencyPic, 
		boolean wDecimalPoint, int piLen) {
		super(variable, address, intLen, decLen, signed, dimOccurs, maxOccurs,
			pic, options, defaultCommaSeparator, defaultCurrencyPic, wDecimalPoint);
		this.piLen = (short) piLen;
		if (this.piLen > 0) {
			myIntLen = (short) (this.intLen + this.piLen);
			myDecLen = 0;
		} else if (this.piLen < 0) {
			myIntLen = 0;
			myDecLen = (short) (this.decLen - this.piLen);
		} else {
			myIntLen = this.intLen;
			myDecLen = this.decLen;
		}
		theValue = CobolNum.get(myIntLen, myDecLen);
	}

	public boolean set(long value, int decDigits, boolean checkFit,
		boolean onSizePropagate) {
		if (isFinal)
			return true;
		// Dividing then multiplying by 10^piLen clears the low digits the P positions cannot hold.
		// Example: 1234567 with piLen 3 becomes 1234000.
		if (piLen != 0) {
			if (piLen > 0) {
				int drop = piLen + decDigits;
				if (drop > 0) {
					if (checkFit)
						value = CobolNum.roundUpIfNeeded(value, drop);
					value = drop > 18 ? 0 : (value / CobolNum.fact[drop]) * CobolNum.fact[drop];
				}
			} else {
				// For a negative piLen the multiply comes first, so digits pushed beyond the long
				// range by the multiply are lost before the divide.
				value = value * CobolNum.fact[-piLen];
				value = value / CobolNum.fact[-piLen];
			}
		}
		// round away the decimal digits beyond the field's scale
		int digitsToRound = decDigits - this.myDecLen;
		if (checkFit && digitsToRound > 0) {
			value = CobolNum.roundUpIfNeeded(value, digitsToRound);
		}
		boolean overflow;
		// The overflow test uses the widened integer length, so with piLen > 0 values up to
		// myIntLen digits fit even though fewer digits are stored.
		if ((overflow = CobolNum.isLongOverflow(value, decDigits, myIntLen))
			&& onSizePropagate)
			return true;
		// An unsigned field keeps only the magnitude of a negative source.
		if (!signed && value < 0)
			value = -value;
		theValue.set(value, decDigits);
		if (myDecLen != decDigits)
			theValue.setScale(myDecLen, false, lenInBytes);
		if (overflow) {
			if (lenInBytes) {
				if (signed)
					theValue.setSizeByteSigned(len);
				else
					theValue.setSizeByteUnsigned(len);
			} else
				theValue.setSizeDigit(myIntLen, myDecLen);
		}
		// Returning false means the value was stored; true means the field is final or the size
		// error was propagated and nothing was written.
		updateMemory(memory.getMemory(), theValue);
		return false;
	}

	public boolean set(CobolNum buffer, boolean checkFit, boolean onSizePropagate) {
		if (isFinal)
			return true;
		if (checkFit) {
			// The buffer is replaced by a new instance before it is rounded and rescaled, so the
			// caller's buffer is not changed here.
			buffer = CobolNum.noo(buffer);
			if (piLen > 0) {
				buffer.roundUpIfNeeded(piLen);
			}
			if (myDecLen < buffer.scale()) {
				buffer.setScale(myDecLen, checkFit, lenInBytes);
			}

		}
		boolean overflow;
		if ((overflow = buffer.isOverflow(theValue, myIntLen)) && onSizePropagate)
			return true;
		theValue.set(buffer, checkFit, lenInBytes);
		// Shifting out piLen digits and back zeroes the digits that fall under the P positions,
		// the same effect as the divide and multiply in the long setter.
		theValue.shift(-piLen);
		theValue.shift(piLen);
		if (!signed && theValue.signum() < 0)
			theValue.negateMe();
		if (myDecLen != buffer.scale())
			theValue.setScale(myDecLen, checkFit, lenInBytes);
		if (overflow) {
			if (lenInBytes) {
				if (signed)
					theValue.setSizeByteSigned(len);
				else
					theValue.setSizeByteUnsigned(len);
			} else
				theValue.setSizeDigit(myIntLen, myDecLen);
		}
		updateMemory(memory.getMemory(), theValue);
		return false;
	}

	/**
	 * The copy is shifted by -piLen and set to the stored scale, so the cached value keeps its
	 * widened form while memory gets only the stored digits.
	 */
	void updateMemory(Memory mem, CobolNum myTheValue) {
		CobolNum copy = CobolNum.noo(myTheValue);
		copy.shift(-piLen);
		copy.setScale(decLen);
		super.updateMemory(mem, copy);
	}

	void updateMemory(Memory mem) {
		updateMemory(mem, num());
	}

	/**
	 * This is the reverse of updateMemory: the digits read from memory are rescaled and shifted by
	 * piLen to bring back the P positions.
	 */
	void updateCache(Memory mem, CobolNum myTheValue) {
		super.updateCache(mem, myTheValue);
		myTheValue.setScale(myDecLen);
		myTheValue.shift(piLen);
	}

	public String toString() {
		return new String(getMemory().toByteArray(getOffset(), getLen()));
	}

	public int intLength() {
		return myIntLen;
	}

	public int scale() {
		return myDecLen;
	}

	/**
	 * @return the piLen
	 */
	public int getPLen() {
		return piLen;
	}
}
