package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.math.BigCobolInt;
import com.veltera.rts.Config;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A numeric value of the arithmetic of the generated code. The kinds are told by type:
 * LONG (CobolVP18, CobolInt: unscaled long and scale), BIGDEC (CobolVP31), DOUBLE, FLOAT.
 * add, subtract, multiply, divide return new objects; the methods ending in Me change this one.
 */
public abstract class CobolNum implements Serializable, Cloneable {
	private static final long serialVersionUID = 123L;

	public static final byte LONG = 0, BIGDEC = 1, DOUBLE = 2, FLOAT = 3;

	/** Division by zero policy, see divideIntoMeByZero. */
	static final int CHECKDIV_PROPERTY = Config.getIntValue(".check.divide", 0);

	/** fact[n] = 10^n, n = 0..18. */
	public static final long[] fact = new long[19];
	static final double[] factDouble = new double[40];
	/** Largest and smallest value of n digits. */
	static final long[] factMax = new long[19];
	static final long[] factMin = new long[19];
	/**
	 * factBytes[n]: {unsigned mask, signed maximum, sign extension bits, sign bit} of an n-byte
	 * binary value.
	 */
	static final long[][] factBytes = new long[9][4];
	/** factBytesBigInt[n]: {unsigned maximum, signed maximum} of an n-byte binary value. */
	static final BigCobolInt[][] factBytesBigInt = new BigCobolInt[33][2];
	/** The value given for a result that can't be represented. */
	static final BigCobolDec OVERFLOW_BD = new BigCobolDec(
			new BigDecimal("10000000000000000000000000000000"));
	private static final MathContext DIV_MC = new MathContext(34, RoundingMode.DOWN);

	static {
		long f = 1;
		for (int i = 0; i < 19; i++) {
			fact[i] = f;
			factMax[i] = f - 1;
			factMin[i] = -(f - 1);
			f *= 10;
		}
		double d = 1;
		for (int i = 0; i < factDouble.length; i++) {
			factDouble[i] = d;
			d *= 10;
		}
		for (int n = 1; n <= 8; n++) {
			long signBit = 1L << (8 * n - 1);
			factBytes[n][0] = n == 8 ? -1L : (1L << (8 * n)) - 1;
			factBytes[n][1] = signBit - 1;
			factBytes[n][2] = ~(signBit - 1);
			factBytes[n][3] = signBit;
		}
		for (int n = 0; n < factBytesBigInt.length; n++) {
			factBytesBigInt[n][0] = new BigCobolInt(BigInteger.ONE.shiftLeft(8 * n).subtract(BigInteger.ONE));
			factBytesBigInt[n][1] = new BigCobolInt(n == 0 ? BigInteger.ZERO
					: BigInteger.ONE.shiftLeft(8 * n - 1).subtract(BigInteger.ONE));
		}
	}

	/** Kind of this number: LONG, BIGDEC, DOUBLE or FLOAT. */
	final byte type;
	/** Unscaled value of the LONG kind. */
	public long lnUnscValue;

	protected CobolNum(byte type) {
		this.type = type;
	}

	/** The kind: LONG, BIGDEC, DOUBLE or FLOAT. */
	public int getType() {
		return type;
	}

	// ---- factories ----------------------------------------------------------------------

	public static CobolNum noo(long l, int scale) {
		return new CobolVP18(l, scale);
	}

	public static CobolNum noo(int i, int scale) {
		return new CobolVP18(i, scale);
	}

	public static CobolNum noo(short s, int scale) {
		return new CobolVP18(s, scale);
	}

	public static CobolNum noo(byte b, int scale) {
		return new CobolVP18(b, scale);
	}

	public static CobolNum noo(char c, int scale) {
		return new CobolVP18(c, scale);
	}

	public static CobolNum noo(double d) {
		return new CobolDouble(d);
	}

	public static CobolNum noo(float f) {
		return new CobolFloat(f);
	}

	public static CobolNum noo(BigCobolDec bd) {
		return new CobolVP31(new BigCobolDec(bd));
	}

	public static CobolNum noo(BigDecimal bd) {
		return new CobolVP31(bd);
	}

	public static CobolNum noo(BigInteger bi) {
		return new CobolVP31(bi);
	}

	/** A copy of n. */
	public static CobolNum noo(CobolNum n) {
		try {
			return n.copy();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	CobolNum copy() throws CloneNotSupportedException {
		switch (type) {
		case BIGDEC:
			return new CobolVP31(new BigCobolDec(bigCobDecValue()));
		default:
			return (CobolNum) clone();
		}
	}

	/** A zero fit for a picture of intLen integer and decLen decimal digits. */
	public static CobolNum get(int intLen, int decLen) {
		if (intLen + decLen <= 18)
			return new CobolVP18(0, decLen);
		return new CobolVP31(new BigCobolDec(0, decLen));
	}

	/**
	 * The number written in s (digits, an optional sign before or after them, a point or
	 * comma): error[0] tells a text that isn't a number. With dpc (DECIMAL-POINT IS COMMA) the
	 * comma is the decimal point and points are dropped.
	 */
	public static CobolNum get(String s, boolean dpc, boolean[] error) {
		error[0] = false;
		s = s.trim();
		boolean neg = false;
		if (s.startsWith("-") || s.startsWith("+")) {
			neg = s.charAt(0) == '-';
			s = s.substring(1).trim();
		} else if (s.endsWith("-") || s.endsWith("+")) {
			neg = s.charAt(s.length() - 1) == '-';
			s = s.substring(0, s.length() - 1).trim();
		}
		s = dpc ? s.replace(".", "").replace(',', '.') : s.replace(',', '.');
		BigDecimal bd;
		try {
			bd = s.length() == 0 ? BigDecimal.ZERO : new BigDecimal(s);
		} catch (NumberFormatException e) {
			error[0] = true;
			bd = BigDecimal.ZERO;
		}
		if (neg)
			bd = bd.negate();
		return new CobolVP31(new BigCobolDec(bd));
	}

	/**
	 * The value an edited text shows: its digits as a number of decLen decimals, negative when
	 * it holds '-', CR or DB.
	 */
	public static CobolNum get(String edited, int decLen) {
		StringBuilder sb = new StringBuilder("0");
		for (int i = 0; i < edited.length(); i++) {
			char c = edited.charAt(i);
			if (c >= '0' && c <= '9')
				sb.append(c);
		}
		String up = edited.toUpperCase();
		BigInteger v = new BigInteger(sb.toString());
		if (up.indexOf('-') >= 0 || up.contains("CR") || up.contains("DB"))
			v = v.negate();
		return new CobolVP31(new BigCobolDec(v.toByteArray(), true, decLen));
	}

	// ---- long arithmetic helpers -------------------------------------------------------------

	public static int getNumDigits(long l) {
		if (l < 0)
			l = -l;
		int n = 1;
		while (n < 19 && l >= fact[n])
			n++;
		return n;
	}

	/** l rescaled from scale s to scale d, null when it doesn't fit a long. */
	private static long[] align(long l, int s, int d) {
		if (d == s)
			return new long[] {l};
		int k = d - s;
		if (k > 18)
			return l == 0 ? new long[] {0} : null;
		long r = l * fact[k];
		if (r / fact[k] != l)
			return null;
		return new long[] {r};
	}

	static CobolNum addLn(long a, int sa, long b, int sb) {
		int s = Math.max(sa, sb);
		long[] x = align(a, sa, s), y = align(b, sb, s);
		if (x != null && y != null) {
			long r = x[0] + y[0];
			if (((x[0] ^ r) & (y[0] ^ r)) >= 0)
				return noo(r, s);
		}
		return addBd(new BigCobolDec(a, sa), new BigCobolDec(b, sb));
	}

	static CobolNum addBd(BigCobolDec a, BigCobolDec b) {
		return new CobolVP31(a.add(b));
	}

	static CobolNum multiplyLn(long a, int sa, long b, int sb) {
		long hi = Math.multiplyHigh(a, b);
		long lo = a * b;
		if ((hi == 0 && lo >= 0) || (hi == -1 && lo < 0)) {
			if (sa + sb <= 18)
				return noo(lo, sa + sb);
		}
		return multiplyBd(new BigCobolDec(a, sa), new BigCobolDec(b, sb));
	}

	static CobolNum multiplyBd(BigCobolDec a, BigCobolDec b) {
		return new CobolVP31(a.multiply(b));
	}

	static CobolNum divideLn(boolean checkDivide, long a, int sa, long b, int sb, int ascale,
			boolean rounded) {
		return divideBd(checkDivide, new BigCobolDec(a, sa), new BigCobolDec(b, sb), ascale, rounded);
	}

	/**
	 * a / b with the digits the receivers need: the quotient keeps 34 significant digits (and
	 * at least ascale decimals), truncated, so a ROUNDED receiver still sees the next digit.
	 */
	static CobolNum divideBd(boolean checkDivide, BigCobolDec a, BigCobolDec b, int ascale,
			boolean rounded) {
		if (b.signum() == 0) {
			CobolVP31 r = new CobolVP31(new BigCobolDec(a));
			r.divideIntoMeByZero(checkDivide);
			return r;
		}
		BigDecimal q = a.toBigDecimal().divide(b.toBigDecimal(), DIV_MC);
		int minScale = Math.max(ascale, 0) + (rounded ? 1 : 0);
		if (q.scale() < minScale)
			q = q.setScale(minScale);
		return new CobolVP31(new BigCobolDec(q));
	}

	static int compareLn(long a, int sa, long b, int sb) {
		int s = Math.max(sa, sb);
		long[] x = align(a, sa, s), y = align(b, sb, s);
		if (x != null && y != null)
			return Long.compare(x[0], y[0]);
		return compareBd(new BigCobolDec(a, sa), new BigCobolDec(b, sb));
	}

	static int compareBd(BigCobolDec a, BigCobolDec b) {
		return a.compareTo(b);
	}

	/**
	 * The unscaled value lv of scale ascale given at scale scale: rounded half away from zero
	 * when round is set, else truncated.
	 */
	static long computeUnscValue(long lv, int ascale, int scale, boolean round, boolean keepSign) {
		if (ascale == scale)
			return lv;
		if (ascale < scale) {
			int k = scale - ascale;
			return k > 18 ? 0 : lv * fact[k];
		}
		int k = ascale - scale;
		if (k > 18)
			return 0;
		long r = lv / fact[k];
		if (round) {
			long rem = lv % fact[k];
			if (Math.abs(rem) >= 5 * fact[k - 1])
				r += lv < 0 ? -1 : 1;
		}
		return r;
	}

	/** l rounded half away from zero at its digits low-order digits, keeping its scale. */
	public static long roundUpIfNeeded(long l, int digits) {
		if (digits <= 0)
			return l;
		if (digits > 18)
			return 0;
		return computeUnscValue(l, digits, 0, true, true) * fact[digits];
	}

	/** True when l at scale has more than intLen integer digits. */
	public static boolean isLongOverflow(long l, int scale, int intLen) {
		if (intLen >= 19)
			return false;
		if (intLen < 0) // P-scaled (VPP99): l at scale must stay below 10 to the intLen, as isOverflow counts
			return intLen + scale >= 0 && intLen + scale <= 18 && Math.abs(l) > factMax[intLen + scale];
		long ip = scale <= 0 ? l : scale > 18 ? 0 : l / fact[scale];
		if (scale < 0 && -scale <= 18) {
			return Math.abs(l) > factMax[intLen] / fact[-scale];
		}
		return Math.abs(ip) > factMax[intLen];
	}

	/** True when l at scale, as an integer, does not fit a binary item of bytes bytes. */
	public static boolean isLongOverflowByte(long l, int bytes, boolean signed, int scale) {
		if (scale > 0)
			l = scale > 18 ? 0 : l / fact[scale];
		else if (scale < 0)
			l = -scale > 18 ? (l == 0 ? 0 : Long.MAX_VALUE) : l * fact[-scale];
		if (bytes >= 8)
			return false;
		long max = signed ? factBytes[bytes][1] : factBytes[bytes][0];
		return signed ? l > max || l < -max - 1 : Math.abs(l) > max;
	}

	/**
	 * Writes the len last digits of the absolute value, without its decimal point, in dest
	 * (right aligned, zeros on the left), each digit d as the byte digits[d].
	 */
	public void toCobolByteArray(byte[] dest, int len, byte[] digits) {
		bigCobDecValue().toCobolByteArray(dest, len, digits);
	}

	/** The value of l at scale as a double. */
	static double doubleValue(long l, int scale) {
		return scale >= 0 ? l / factDouble[Math.min(scale, 39)] : l * factDouble[Math.min(-scale, 39)];
	}

	static float floatValue(long l, int scale) {
		return (float) doubleValue(l, scale);
	}

	/**
	 * Writes l at scale as text into dest, the way PicNumEdit and the display items read it: an
	 * optional '-', the digits and, when scale > 0, '.' and the decimals. Returns the length.
	 */
	static int toByteArray(long l, int scale, byte[] dest) {
		return new BigCobolDec(l, scale).toByteArray(dest, NumericVar.encoded_digits);
	}

	// ---- the values -------------------------------------------------------------------

	public final CobolNum set(long l, int scale) {
		return set(l, scale, false);
	}

	public final CobolNum set(int i, int scale) {
		return set((long) i, scale, false);
	}

	public static CobolNum get(short intLen, short decLen) {
		return get((int) intLen, (int) decLen);
	}

	public abstract CobolNum set(long l, int scale, boolean round);

	public abstract CobolNum set(BigCobolDec bd);

	public abstract CobolNum set(double d);

	public abstract CobolNum set(float f);

	/** Takes the value of n (round: rounding allowed where this kind must drop digits). */
	public abstract CobolNum set(CobolNum n, boolean round, boolean initialExecution);

	public abstract CobolNum add(CobolNum n);

	public abstract CobolNum subtract(CobolNum n);

	public abstract CobolNum multiply(CobolNum n);

	public abstract CobolNum multiply36(CobolNum n);

	public abstract CobolNum divide(boolean checkDivide, CobolNum n, int scale, boolean rounded);

	public CobolNum divide(boolean checkDivide, CobolNum n) {
		return divide(checkDivide, n, scale(), false);
	}

	public abstract CobolNum add1();

	public abstract CobolNum subtract1();

	public abstract CobolNum negate();

	public abstract void negateMe();

	public abstract void addToMe(short s);

	public abstract void addToMe(int i);

	public abstract void addToMe(long l);

	public abstract void subFromMe(short s);

	public abstract void subFromMe(int i);

	public abstract void subFromMe(long l);

	public abstract void multiplyByMe(short s);

	public abstract void multiplyByMe(int i);

	public abstract void multiplyByMe(long l);

	public abstract void divideIntoMe(boolean checkDivide, short s);

	public abstract void divideIntoMe(boolean checkDivide, int i);

	public abstract void divideIntoMe(boolean checkDivide, long l);

	public abstract void divideIntoMeByZero(boolean checkDivide);

	public abstract int compareTo(CobolNum n);

	public abstract int compareTo(long l, int scale);

	public abstract int scale();

	public abstract int precision();

	public abstract int signum();

	public abstract long getUnscaledLong();

	public abstract long getUnscaledLong(boolean[] overflow);

	/** Rescales to newScale, rounding half away from zero or truncating. */
	public abstract void setScale(int newScale, boolean round, boolean signed);

	public final void setScale(int newScale) {
		setScale(newScale, false, false);
	}

	/** Keeps the intLen integer and decLen decimal low-order digits (high-order truncation). */
	public abstract void setSizeDigit(int intLen, int decLen);

	public abstract void setSizeByteSigned(int bytes);

	public abstract void setSizeByteUnsigned(int bytes);

	/** True when this value has more than intLen integer digits. */
	public abstract boolean isOverflow(CobolNum receiver, int intLen);

	public abstract boolean isOverflowByte(CobolNum receiver, int bytes, boolean signed);

	public abstract void roundUpIfNeeded(int digits);

	public abstract void shift(int digits);

	public abstract int toByteArray(byte[] dest);

	public abstract BigCobolDec bigCobDecValue();

	public abstract BigDecimal bigDecimalValue();

	public abstract double doubleValue();

	public abstract float floatValue();

	public abstract int shortValue();

	public abstract int intValue();

	public abstract long longValue();

	public abstract int shortValue(boolean rounded);

	public abstract int intValue(boolean rounded);

	public abstract long longValue(boolean rounded);

	public abstract CobolNum integerPart();

	public abstract CobolNum integerFunc();

	public boolean isNegative() {
		return signum() < 0;
	}

	public CobolNum max(CobolNum n) {
		return compareTo(n) < 0 ? n : this;
	}

	/** a / b as a double; a zero b goes to the division by zero policy. */
	static CobolNum divideDouble(boolean checkDivide, double a, double b, int scale, boolean rounded) {
		CobolDouble r = new CobolDouble(b == 0 ? a : a / b);
		if (b == 0)
			r.divideIntoMeByZero(checkDivide);
		return r;
	}

	static CobolNum divideFloat(boolean checkDivide, float a, float b, int scale, boolean rounded) {
		CobolFloat r = new CobolFloat(b == 0 ? a : a / b);
		if (b == 0)
			r.divideIntoMeByZero(checkDivide);
		return r;
	}

	/** Compares floating values: the sign of d. */
	static int evalCompare(double d) {
		return d < 0 ? -1 : d > 0 ? 1 : 0;
	}
}
