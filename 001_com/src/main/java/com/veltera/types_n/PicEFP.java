package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

/**
 * Class to handle a floating point display item. Picture 9(p)v9(q)E+99
 * <p>
 */
public class PicEFP extends NumericVar {
	private static final long serialVersionUID = 123L;
	/**
	 * integer part digits
	 */
	private final int intDigits;
	/**
	 * decimal part digits
	 */
	private final int decDigits;
	/**
	 * m sign is -
	 */
	private final boolean mSignMinus;
	/**
	 * e sign is minus
	 */
	private final boolean eSignMinus;

	private final boolean decPointAssumed;

	/**
	 * Construct EFP pic
	 * <p>
	 * 
	 * @param memory memory where to place the PicEFP
	 * @param address the offset of this in memory
	 * @param intDigits the integer part digits
	 * @param decDigits the decimal part of the structure
	 * @param mSignMinus the MSign is - or +
	 * @param eSignMinus the eSign is -
	 * @param dimOccurs the dimension's occurrences
	 * @param maxOccurs the dimension's maximum occurrences
	 * @param pic the picture as string
	 * @param decPointAssumed the decimal point is not stored in memory
	 */
	public PicEFP(Memory memory, int address, int intDigits, int decDigits,
		boolean mSignMinus, boolean eSignMinus, int[] dimOccurs, int[] maxOccurs,
		String pic, boolean decPointAssumed) {
		// The layout is the sign, the integer digits, an optional point, the decimal digits and
		// four exponent bytes (E, sign, two digits), which gives intDigits + decDigits + 5, plus 1
		// when the point is stored.
		super(memory, address, -1, -7, true, intDigits
			+ decDigits + 5 + (decPointAssumed ? 0 : 1), dimOccurs, maxOccurs, pic, false);
		this.intDigits = intDigits;
		this.decDigits = decDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	public PicEFP(CobolVar variable, int address, int intDigits, int decDigits,
		boolean mSignMinus, boolean eSignMinus, int[] dimOccurs, int[] maxOccurs,
		String pic, boolean decPointAssumed) {
		super(variable, address, -1, -7, true, intDigits
			+ decDigits + 5 + (decPointAssumed ? 0 : 1), dimOccurs, maxOccurs, pic, false);
		this.intDigits = intDigits;
		this.decDigits = decDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	void updateCache(Memory mem, CobolNum myTheValue) {
		long intVal = 0;
		// Integer digits sit right after the mantissa sign byte, so they are read from the last
		// one back toward curOffset + 1 with rising powers of ten.
		for (int i = curOffset + intDigits, exp = 0; i > curOffset; i--, exp++) {
			intVal += (mem.get(i) & 0xf) * CobolNum.fact[exp];
		}
		long decVal = 0;
		int indexStart = curOffset + intDigits + 1 + (decPointAssumed ? 0 : 1);
		// end - 5 is the last mantissa digit, just before the E byte. Only the low nibble of each
		// byte is used, so every byte is taken as a digit 0 to 9.
		for (int i = end - 5, exp = 0; i >= indexStart; i--, exp++) {
			decVal += (mem.get(i) & 0xf) * CobolNum.fact[exp];
		}
		double dVal = intVal + (double) decVal / CobolNum.fact[decDigits];
		int expo = (mem.get(end - 1) & 0xf) + (mem.get(end - 2) & 0xf) * 10;
		// Scaling step by step with a loop of at most 99 runs avoids Math.pow, but each step can
		// add a floating point rounding error.
		if (mem.get(end - 3) == C_MINUS) {
			for (int i = 0; i < expo; i++)
				dVal /= 10;
		} else {
			for (int i = 0; i < expo; i++)
				dVal *= 10;
		}
		if (mem.get(curOffset) == C_MINUS)
			dVal = -dVal;

		theValue.set(dVal);
	}

	void updateMemory(Memory mem, CobolNum myTheValue) {
		double dVal = myTheValue.doubleValue();
		if (dVal >= 0) {
			if (mSignMinus)
				mem.put(curOffset, C_SPACE);
			else
				mem.put(curOffset, C_PLUS);
		} else
			mem.put(curOffset, C_MINUS);
		mem.put(end - 4, C_E);
		if (!decPointAssumed)
			mem.put(curOffset + intDigits + 1, C_POINT);
		int expo = 0;
		long iLimit = CobolNum.fact[intDigits];
		double d = dVal;
		if (d < 0)
			d = -d;
		// The mantissa is normalised so its integer part has exactly intDigits digits. Example:
		// 12345 with intDigits 2 gives d = 12.345 and expo 3.
		while (d >= iLimit) {
			expo++;
			d /= 10;
		}
		if (intDigits > 0) {
			long iLimiInf = CobolNum.fact[intDigits - 1];
			// Zero never reaches this limit, so the loop is skipped for zero; otherwise it
			// would not end.
			while (d != 0 && d < iLimiInf) {
				expo--;
				d *= 10;
			}
		}
		long intDig = (long) d;
		// Decimal digits past decDigits are cut off, not rounded.
		long decDig = (long) ((d - intDig) * CobolNum.fact[decDigits]);
		if (intDigits > 0) {
			for (int i = curOffset + intDigits; i > curOffset; i--) {
				// When the exponent is above 99 the mantissa is filled with nines, and the
				// exponent is later capped at 99, so the field shows its largest value.
				if (expo <= 99) {
					setByte(mem, i, (int) (intDig % 10));
					intDig = intDig / 10;
				} else {
					setByte(mem, i, 9);
				}
			}
		}
		int indexDecEnd = curOffset + intDigits + 1 + (decPointAssumed ? 0 : 1);
		for (int i = end - 5; i >= indexDecEnd; i--) {
			if (expo <= 99) {
				setByte(mem, i, (int) (decDig % 10));
				decDig = decDig / 10;
			} else {
				setByte(mem, i, 9);
			}
		}
		// set expMinus and exp itself
		if (expo < 0) {
			expo = -expo;
			mem.put(end - 3, C_MINUS);
		} else if (eSignMinus)
			mem.put(end - 3, C_SPACE);
		else
			mem.put(end - 3, C_PLUS);
		// A negative exponent below -99 is also capped here, so very small values show as mantissa
		// times 10^-99.
		if (expo > 99)
			expo = 99;
		setByte(mem, end - 1, expo % 10);
		setByte(mem, end - 2, (expo / 10) % 10);
	}

	/**
	 * Values outside 0 to 9 write nothing and leave the old byte in place.
	 */
	private void setByte(Memory mem, int index, int value) {
		switch (value) {
			case 0:
				mem.put(index, C_0);
				break;
			case 1:
				mem.put(index, C_1);
				break;
			case 2:
				mem.put(index, C_2);
				break;
			case 3:
				mem.put(index, C_3);
				break;
			case 4:
				mem.put(index, C_4);
				break;
			case 5:
				mem.put(index, C_5);
				break;
			case 6:
				mem.put(index, C_6);
				break;
			case 7:
				mem.put(index, C_7);
				break;
			case 8:
				mem.put(index, C_8);
				break;
			case 9:
				mem.put(index, C_9);
				break;
		}
	}

	void updateMemory(Memory mem) {
		updateMemory(mem, num());
	}

	public void defaultInitialize() {
		theValue.lnUnscValue = 0;
		final Memory mem = getMemory();
		int index = curOffset;
		if (mSignMinus)
			mem.put(index, C_SPACE);
		else
			mem.put(index, C_PLUS);
		index++;
		for (; index <= curOffset + intDigits; index++) {
			mem.put(index, C_0);
		}
		if (!decPointAssumed)
			mem.put(index++, C_POINT);
		// This fills the decimal digits up to the E byte, so it works whether or not a point was
		// written before it.
		for (; index < end - 4; index++) {
			mem.put(index, C_0);
		}
		mem.put(index++, C_E);
		if (eSignMinus)
			mem.put(index, C_SPACE);
		else
			mem.put(index, C_PLUS);
		mem.put(end - 2, C_0);
		mem.put(end - 1, C_0);
	}

	public boolean set(long value, int decDigits, boolean checkFit,
		boolean onSizePropagate) {
		if (isFinal)
			return true;
		// The decimal scale is handled by the floating point encoding, so checkFit and
		// onSizePropagate are not used and no size error is ever reported.
		theValue.set(value, decDigits);
		updateMemory(memory.getMemory(), theValue);
		return false;
	}

	public boolean set(CobolNum buffer, boolean checkFit, boolean onSizePropagate) {
		if (isFinal)
			return true;
		theValue.set(buffer, checkFit, lenInBytes);
		updateMemory(memory.getMemory(), theValue);
		return false;
	}

	public String toString() {
		return new String(getMemory().toByteArray(getOffset(), getLen()));
	}
}
