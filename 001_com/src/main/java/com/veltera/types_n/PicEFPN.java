/*
 * Holds a floating-point display number as characters: a mantissa sign, integer digits, an
 * optional stored decimal point, decimal digits, 'E', an exponent sign and two exponent digits,
 * with the memory length twice the character count. updateCache parses those characters into a
 * double in theValue, and updateMemory normalizes a value into the mantissa width and writes the
 * characters back at curOffset. The set methods store into theValue and then call updateMemory,
 * and defaultInitialize writes a zero image.
 */
package com.veltera.types_n;

import com.veltera.rts.IPicN;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public class PicEFPN extends NumericVar implements IPicN {
	private static final long serialVersionUID = 123L;
	private final int intDigits;
	private final int decDigits;
	private final boolean mSignMinus;
	private final boolean eSignMinus;

	private final boolean decPointAssumed;

	public PicEFPN(Memory memory, int address, int intDigits, int decDigits,
		boolean mSignMinus, boolean eSignMinus, int[] dimOccurs, int[] maxOccurs,
		String pic, boolean decPointAssumed) {
		// The byte length is intDigits + decDigits + 5 characters, plus one when the point is
		// stored, times two; for example 3 integer and 2 decimal digits with a point give 11
		// characters, 22 bytes.
		super(memory, address, -1, -7, true, (intDigits
			+ decDigits + 5 + (decPointAssumed ? 0 : 1))
			* 2, dimOccurs, maxOccurs, pic, false);
		this.intDigits = intDigits;
		this.decDigits = decDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	public PicEFPN(CobolVar variable, int address, int intDigits, int decDigits,
		boolean mSignMinus, boolean eSignMinus, int[] dimOccurs, int[] maxOccurs,
		String pic, boolean decPointAssumed) {
		super(variable, address, -1, -7, true, (intDigits
			+ decDigits + 5 + (decPointAssumed ? 0 : 1))
			* 2, dimOccurs, maxOccurs, pic, false);
		this.intDigits = intDigits;
		this.decDigits = decDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	void updateCache(Memory mem, CobolNum myTheValue) {
		char buffer[] = PicN.byteToChar(mem, curOffset, end - curOffset);
		long intVal = 0;
		int index = 0;
		int exp;
		// Integer digits sit at positions 1 to intDigits and are read from right to left, so exp
		// starts at the units digit.
		for (index = intDigits, exp = 0; index >= 1; index--, exp++) {
			intVal += (buffer[index] - 0x30) * CobolNum.fact[exp];
		}
		long decVal = 0;
		int indexStart = intDigits + 1 + (decPointAssumed ? 0 : 1);
		// Decimal digits end just before 'E', at length - 5, and begin after the point when it is
		// stored.
		for (index = buffer.length - 5, exp = 0; index >= indexStart; index--, exp++) {
			decVal += (buffer[index] - 0x30) * CobolNum.fact[exp];
		}
		double dVal = intVal + (double) decVal / CobolNum.fact[decDigits];
		// The exponent is the last two characters; a '-' in the exponent-sign slot divides by ten
		// that many times, and any other sign multiplies.
		int expo = (buffer[buffer.length - 1] - 0x30)
			+ ((buffer[buffer.length - 2] - 0x30) * 10);
		if (buffer[buffer.length - 3] == '-') {
			for (int i = 0; i < expo; i++)
				dVal /= 10;
		} else {
			for (int i = 0; i < expo; i++)
				dVal *= 10;
		}
		if (buffer[0] == '-')
			dVal = -dVal;

		theValue.set(dVal);
	}

	void updateMemory(Memory mem, CobolNum myTheValue) {
		char buffer[] = new char[(end - curOffset) / 2];
		double dVal = myTheValue.doubleValue();
		if (dVal >= 0) {
			if (mSignMinus)
				buffer[0] = ' ';
			else
				buffer[0] = '+';
		} else
			buffer[0] = '-';
		buffer[buffer.length - 4] = 'E';
		if (!decPointAssumed)
			buffer[intDigits + 1] = '.';
		int expo = 0;
		long iLimit = CobolNum.fact[intDigits];
		double d = dVal;
		if (d < 0)
			d = -d;
		// This loop divides until the integer part fits intDigits digits; for example, intDigits 2
		// turns 12345 into 12.345 with expo 3.
		while (d >= iLimit) {
			expo++;
			d /= 10;
		}
		// This loop multiplies until the leading digit is non-zero; for example, 0.05 with
		// intDigits 2 becomes 50 with expo -3.
		if (intDigits > 0 && d != 0) {
			long iLimiInf = CobolNum.fact[intDigits - 1];
			// A zero value skips this loop, since scaling it can never reach
			// fact[intDigits - 1].
			while (d < iLimiInf) {
				expo--;
				d *= 10;
			}
		}
		long intDig = (long) d;
		// The decimal digits are truncated, not rounded.
		long decDig = (long) ((d - intDig) * CobolNum.fact[decDigits]);
		if (intDigits > 0) {
			for (int i = intDigits; i > 0; i--) {
				// When expo exceeds 99 the value cannot be shown, so every mantissa digit becomes
				// '9' and the exponent is capped below.
				if (expo <= 99) {
					buffer[i] = (char) ((char) (intDig % 10) + '0');
					intDig = intDig / 10;
				} else {
					buffer[i] = '9';
				}
			}
		}
		int indexDecEnd = intDigits + 1 + (decPointAssumed ? 0 : 1);
		int index = buffer.length - 5;
		for (; index >= indexDecEnd; index--) {
			if (expo <= 99) {
				buffer[index] = (char) ((char) (decDig % 10) + '0');
				decDig = decDig / 10;
			} else {
				buffer[index] = '9';
			}
		}
		// set expMinus and exp itself
		if (expo < 0) {
			expo = -expo;
			buffer[buffer.length - 3] = '-';
		} else if (eSignMinus)
			buffer[buffer.length - 3] = ' ';
		else
			buffer[buffer.length - 3] = '+';
		if (expo > 99)
			expo = 99;
		buffer[buffer.length - 1] = (char) ((expo % 10) + 0x30);
		buffer[buffer.length - 2] = (char) (((expo / 10) % 10) + 0x30);
		PicDisplayN.set(buffer, mem, curOffset);
	}

	void updateMemory(Memory mem) {
		updateMemory(mem, num());
	}

	public void defaultInitialize() {
		char buffer[] = new char[(end - curOffset) / 2];
		// The default image is a positive sign, all zero digits, 'E', a positive exponent sign and
		// "00", with theValue cleared.
		theValue.lnUnscValue = 0;
		int index = 0;
		if (mSignMinus)
			buffer[index] = ' ';
		else
			buffer[index] = '+';
		index++;
		for (; index <= intDigits; index++) {
			buffer[index] = '0';
		}
		if (!decPointAssumed)
			buffer[index++] = '.';
		// The loop stops at length - 4, so index lands on the 'E' slot.
		for (; index < buffer.length - 4; index++) {
			buffer[index] = '0';
		}
		buffer[index++] = 'E';
		if (eSignMinus)
			buffer[index] = ' ';
		else
			buffer[index] = '+';
		buffer[buffer.length - 2] = '0';
		buffer[buffer.length - 1] = '0';
		PicDisplayN.set(buffer, getMemory(), curOffset);
	}

	public int getLength() {
		if (getMemory() == null)
			return 0;
		// This returns the character count, or 0 when no memory is attached.
		return getLen() / 2;
	}

	public String toString() {
		return new String(PicN.byteToChar(getMemory(), curOffset, end - curOffset));
	}

	public boolean set(long value, int decDigits, boolean checkSize,
		boolean stopOnOverflow) {
		// checkSize and stopOnOverflow are not used; true is returned only for a final item, which
		// is left unchanged.
		if (isFinal)
			return true;
		theValue.set(value, decDigits);
		updateMemory(memory.getMemory(), theValue);
		return false;
	}

	public boolean set(CobolNum buffer, boolean checkSize, boolean stopOnOverflow) {
		if (isFinal)
			return true;
		theValue.set(buffer, checkSize, lenInBytes);
		updateMemory(memory.getMemory(), theValue);
		return false;
	}
}
