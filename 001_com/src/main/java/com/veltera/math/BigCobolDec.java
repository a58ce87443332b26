package com.veltera.math;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * Mutable decimal number: an unscaled BigCobolInt and a scale (number of decimal digits).
 * Methods ending in Me, shift and narrowMe change this object; the others return new objects.
 */
public class BigCobolDec extends BigCobolInt {
	private static final long serialVersionUID = 123L;

	private int scale;

	public BigCobolDec() {
	}

	public BigCobolDec(long unscaled, int scale) {
		super(unscaled);
		this.scale = scale;
	}

	public BigCobolDec(BigCobolDec bd) {
		super(bd);
		scale = bd.scale;
	}

	public BigCobolDec(byte[] b, boolean signed, int scale) {
		super(b, signed);
		this.scale = scale;
	}

	public BigCobolDec(double d) {
		this(new BigDecimal(Double.toString(d)));
	}

	public BigCobolDec(float f) {
		this(new BigDecimal(Float.toString(f)));
	}

	public BigCobolDec(BigDecimal bd) {
		super(bd.unscaledValue());
		scale = bd.scale();
	}

	public static BigCobolDec valueOf(long v) {
		return new BigCobolDec(v, 0);
	}

	public static BigCobolDec valueOf(long v, int scale) {
		return new BigCobolDec(v, scale);
	}

	public BigDecimal toBigDecimal() {
		return new BigDecimal(val, scale);
	}

	public int scale() {
		return scale;
	}

	/** Number of digits of the unscaled value (1 for zero). */
	public int precision() {
		return toBigDecimal().precision();
	}

	public boolean hasFractionalPart() {
		return scale > 0 && !val.mod(ten(scale)).equals(BigInteger.ZERO);
	}

	/** The value at the new scale, truncating the digits dropped. */
	public BigCobolDec setScale(int newScale) {
		return setScale(newScale, 0);
	}

	/** The value at the new scale: mode 1 rounds half away from zero, 0 truncates. */
	public BigCobolDec setScale(int newScale, int mode) {
		return new BigCobolDec(toBigDecimal().setScale(newScale,
				mode == 1 ? RoundingMode.HALF_UP : RoundingMode.DOWN));
	}

	/** Rounds this value half away from zero at the given scale, keeping its own scale. */
	public void roundUpIfNeeded(int newScale) {
		if (newScale < scale)
			val = toBigDecimal().setScale(newScale, RoundingMode.HALF_UP)
					.setScale(scale).unscaledValue();
	}

	/** Keeps the low digits decimal digits of the value at the given scale. */
	public void narrowMe(int digits, int newScale) {
		BigDecimal bd = toBigDecimal().setScale(newScale, RoundingMode.DOWN);
		val = bd.unscaledValue().remainder(ten(digits));
		scale = newScale;
	}

	/** The unscaled value at the given scale, truncated to its 18 low-order digits. */
	public long unscaled18Digits(int atScale) {
		BigInteger u = toBigDecimal().setScale(atScale, RoundingMode.DOWN).unscaledValue();
		return u.remainder(ten(18)).longValue();
	}

	public BigCobolDec negate() {
		BigCobolDec r = new BigCobolDec(this);
		r.val = val.negate();
		return r;
	}

	public BigCobolDec add(BigCobolDec o) {
		return new BigCobolDec(toBigDecimal().add(o.toBigDecimal()));
	}

	public void addToMe(BigCobolDec o) {
		BigDecimal r = toBigDecimal().add(o.toBigDecimal());
		val = r.unscaledValue();
		scale = r.scale();
	}

	public BigCobolDec subtract(BigCobolDec o) {
		return new BigCobolDec(toBigDecimal().subtract(o.toBigDecimal()));
	}

	public BigCobolDec multiply(BigCobolDec o) {
		return new BigCobolDec(toBigDecimal().multiply(o.toBigDecimal()));
	}

	/** Quotient truncated at the given scale. */
	public BigCobolDec divide(BigCobolDec o, int atScale) {
		return new BigCobolDec(toBigDecimal().divide(o.toBigDecimal(), atScale, RoundingMode.DOWN));
	}

	public int compareTo(BigCobolDec o) {
		return toBigDecimal().compareTo(o.toBigDecimal());
	}

	public double doubleValue() {
		return toBigDecimal().doubleValue();
	}

	public float floatValue() {
		return toBigDecimal().floatValue();
	}

	public long longValue() {
		return toBigDecimal().longValue();
	}

	public int intValue() {
		return toBigDecimal().intValue();
	}

	public short shortValue() {
		return toBigDecimal().shortValue();
	}

	/**
	 * Writes the value as text from ret[0]: an optional minus, the digits and, when the scale
	 * is positive, the point and the decimals, each character c as encoded_digits[c - '0']
	 * (encoded_digits[10] is the minus, [11] the point). Returns the count written.
	 */
	public int toByteArray(byte[] ret, byte[] encoded_digits) {
		String s = toString();
		int n = Math.min(s.length(), ret.length);
		for (int i = 0; i < n; i++) {
			char c = s.charAt(i);
			ret[i] = c == '-' ? encoded_digits[10] : c == '.' ? encoded_digits[11]
					: encoded_digits[c - '0'];
		}
		return n;
	}

	/**
	 * Writes the size last digits of the magnitude (unscaled), right aligned in ret with zeros
	 * on the left, each digit d as the byte digits[d].
	 */
	public void toCobolByteArray(byte[] ret, int size, byte[] digits) {
		String s = val.abs().toString();
		for (int i = size - 1, k = s.length() - 1; i >= 0; i--, k--)
			ret[i] = digits[k >= 0 ? s.charAt(k) - '0' : 0];
	}

	public String toString() {
		return toBigDecimal().toPlainString();
	}
}
