package com.veltera.math;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * Mutable arbitrary precision integer used by the numeric items of more than 18 digits.
 * The methods ending in Me change this object.
 */
public class BigCobolInt implements Serializable {
	private static final long serialVersionUID = 123L;

	/** The (unscaled) integer value. */
	protected BigInteger val;

	public BigCobolInt() {
		val = BigInteger.ZERO;
	}

	public BigCobolInt(BigInteger v) {
		val = v;
	}

	public BigCobolInt(long v) {
		val = BigInteger.valueOf(v);
	}

	public BigCobolInt(BigCobolInt v) {
		val = v.val;
	}

	/**
	 * Builds the value from big-endian two's complement bytes (signed) or from an unsigned
	 * magnitude.
	 */
	public BigCobolInt(byte[] b, boolean signed) {
		val = signed ? new BigInteger(b) : new BigInteger(1, b);
	}

	static BigInteger ten(int n) {
		return BigInteger.TEN.pow(n);
	}

	/**
	 * Shifts the decimal digits: n > 0 multiplies by 10^n, n < 0 divides by 10^-n dropping the
	 * digits shifted out.
	 */
	public void shift(int n) {
		if (n > 0)
			val = val.multiply(ten(n));
		else if (n < 0)
			val = val.divide(ten(-n));
	}

	/** The decimal digit at position pos (0 is the lowest) of the magnitude. */
	public byte getDecDigit(int pos) {
		BigInteger a = val.abs();
		if (pos > 0)
			a = a.divide(ten(pos));
		return (byte) a.mod(BigInteger.TEN).intValue();
	}

	public int absCompareTo(BigCobolInt o) {
		return val.abs().compareTo(o.val.abs());
	}

	/** Keeps the bits of the magnitude that are set in mask, the sign is kept. */
	public void andMe(BigCobolInt mask) {
		BigInteger a = val.abs().and(mask.val);
		val = val.signum() < 0 ? a.negate() : a;
	}

	public boolean isNegative() {
		return val.signum() < 0;
	}

	public int signum() {
		return val.signum();
	}

	/** Two's complement big-endian bytes of the value. */
	public byte[] toByteArray() {
		return val.toByteArray();
	}

	public BigInteger toBigInteger() {
		return val;
	}

	public String toString() {
		return val.toString();
	}
}
