package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Factory;

import java.math.BigDecimal;

/**
 * Numeric value of up to 18 digits: an unscaled long and its scale (decimal digits).
 */
public class CobolVP18 extends CobolNum {
	private static final long serialVersionUID = 123L;

	int lnScale;

	public CobolVP18(long unscaled, int scale) {
		super(LONG);
		lnUnscValue = unscaled;
		lnScale = scale;
	}

	public CobolNum set(long l, int scale, boolean round) {
		lnUnscValue = l;
		lnScale = scale;
		return this;
	}

	/**
	 * Takes bd with at most 18 decimals; of a larger unscaled value the low 64 bits are kept
	 * (the receivers cut it to their digits or bytes before).
	 */
	public CobolNum set(BigCobolDec bd) {
		if (bd.scale() > 18)
			bd = bd.setScale(18);
		lnUnscValue = bd.toBigInteger().longValue();
		lnScale = bd.scale();
		return this;
	}

	public CobolNum set(double d) {
		return set(new BigCobolDec(d));
	}

	public CobolNum set(float f) {
		return set(new BigCobolDec(f));
	}

	public CobolNum set(CobolNum n, boolean round, boolean initialExecution) {
		if (n.type == LONG)
			return set(n.lnUnscValue, n.scale(), round);
		return set(n.bigCobDecValue());
	}

	public CobolNum add(CobolNum n) {
		switch (n.type) {
		case LONG:
			return addLn(lnUnscValue, lnScale, n.lnUnscValue, n.scale());
		case BIGDEC:
			return addBd(bigCobDecValue(), n.bigCobDecValue());
		default:
			return noo(doubleValue() + n.doubleValue());
		}
	}

	public CobolNum subtract(CobolNum n) {
		switch (n.type) {
		case LONG:
			if (n.lnUnscValue != Long.MIN_VALUE)
				return addLn(lnUnscValue, lnScale, -n.lnUnscValue, n.scale());
		case BIGDEC:
			return addBd(bigCobDecValue(), n.bigCobDecValue().negate());
		default:
			return noo(doubleValue() - n.doubleValue());
		}
	}

	public CobolNum multiply(CobolNum n) {
		switch (n.type) {
		case LONG:
			return multiplyLn(lnUnscValue, lnScale, n.lnUnscValue, n.scale());
		case BIGDEC:
			return multiplyBd(bigCobDecValue(), n.bigCobDecValue());
		default:
			return noo(doubleValue() * n.doubleValue());
		}
	}

	public CobolNum multiply36(CobolNum n) {
		return multiplyBd(bigCobDecValue(), n.bigCobDecValue());
	}

	public CobolNum divide(boolean checkDivide, CobolNum n, int scale, boolean rounded) {
		switch (n.type) {
		case LONG:
		case BIGDEC:
			return divideBd(checkDivide, bigCobDecValue(), n.bigCobDecValue(), scale, rounded);
		default:
			return noo(doubleValue() / n.doubleValue());
		}
	}

	public CobolNum add1() {
		return addLn(lnUnscValue, lnScale, 1, 0);
	}

	public CobolNum subtract1() {
		return addLn(lnUnscValue, lnScale, -1, 0);
	}

	public CobolNum negate() {
		return noo(-lnUnscValue, lnScale);
	}

	public void negateMe() {
		lnUnscValue = -lnUnscValue;
	}

	public void addToMe(short s) {
		addToMe((long) s);
	}

	public void addToMe(int i) {
		addToMe((long) i);
	}

	public void addToMe(long l) {
		lnUnscValue += lnScale == 0 ? l : l * fact[lnScale];
	}

	public void subFromMe(short s) {
		addToMe(-(long) s);
	}

	public void subFromMe(int i) {
		addToMe(-(long) i);
	}

	public void subFromMe(long l) {
		addToMe(-l);
	}

	public void multiplyByMe(short s) {
		lnUnscValue *= s;
	}

	public void multiplyByMe(int i) {
		lnUnscValue *= i;
	}

	public void multiplyByMe(long l) {
		lnUnscValue *= l;
	}

	public void divideIntoMe(boolean checkDivide, short s) {
		divideIntoMe(checkDivide, (long) s);
	}

	public void divideIntoMe(boolean checkDivide, int i) {
		divideIntoMe(checkDivide, (long) i);
	}

	public void divideIntoMe(boolean checkDivide, long l) {
		if (l == 0)
			divideIntoMeByZero(checkDivide);
		else
			lnUnscValue /= l;
	}

	/** Same policies as CobolInt: the CHECKDIV_PROPERTY code when checkDivide is set. */
	public void divideIntoMeByZero(boolean checkDivide) throws DivideByZeroException {
		switch (checkDivide ? CHECKDIV_PROPERTY : 0) {
		case -3:
			Factory.log("CHECK DIVIDE: detected divide by 0 assumed divide by 1");
			return;
		case -2:
			Factory.log("CHECK DIVIDE: detected divide by 0 assumed result is 0");
			lnUnscValue = 0;
			return;
		case -1:
			Factory.log("CHECK DIVIDE: detected divide by 0 assumend undefined result");
			lnUnscValue = Long.MAX_VALUE;
			return;
		case 1:
			throw new DivideByZeroException();
		case 2:
			lnUnscValue = 0;
			return;
		case 3:
			return;
		default:
			lnUnscValue = Long.MAX_VALUE;
		}
	}

	public int compareTo(CobolNum n) {
		switch (n.type) {
		case LONG:
			return compareLn(lnUnscValue, lnScale, n.lnUnscValue, n.scale());
		default:
			return compareBd(bigCobDecValue(), n.bigCobDecValue());
		}
	}

	public int compareTo(long l, int scale) {
		return compareLn(lnUnscValue, lnScale, l, scale);
	}

	public int scale() {
		return lnScale;
	}

	public int precision() {
		return getNumDigits(lnUnscValue);
	}

	public int signum() {
		return Long.signum(lnUnscValue);
	}

	public long getUnscaledLong() {
		return lnUnscValue;
	}

	public long getUnscaledLong(boolean[] overflow) {
		overflow[0] = false;
		return lnUnscValue;
	}

	public void setScale(int newScale, boolean round, boolean signed) {
		lnUnscValue = computeUnscValue(lnUnscValue, lnScale, newScale, round, true);
		lnScale = newScale;
	}

	public void setSizeDigit(int intLen, int decLen) {
		if (intLen + decLen < 19)
			lnUnscValue %= fact[Math.max(intLen + decLen, 0)];
	}

	public void setSizeByteSigned(int bytes) {
		if (bytes >= 8)
			return;
		if ((lnUnscValue & factBytes[bytes][3]) == 0)
			lnUnscValue &= factBytes[bytes][1];
		else
			lnUnscValue = (lnUnscValue & factBytes[bytes][1]) | factBytes[bytes][2];
	}

	public void setSizeByteUnsigned(int bytes) {
		if (bytes < 8)
			lnUnscValue &= factBytes[bytes][0];
	}

	public boolean isOverflow(CobolNum receiver, int intLen) {
		int digits = intLen + lnScale;
		if (digits > 18 || digits < 0)
			return false;
		return lnUnscValue < factMin[digits] || lnUnscValue > factMax[digits];
	}

	public boolean isOverflowByte(CobolNum receiver, int bytes, boolean signed) {
		if (bytes >= 8)
			return false;
		long max = signed ? factBytes[bytes][1] : factBytes[bytes][0];
		long min = signed ? -factBytes[bytes][1] - 1 : -factBytes[bytes][0];
		return lnUnscValue > max || lnUnscValue < min;
	}

	public void roundUpIfNeeded(int digits) {
		lnUnscValue = roundUpIfNeeded(lnUnscValue, digits);
	}

	/** Multiplies (digits > 0) or divides (digits < 0) the unscaled value by 10^|digits|. */
	public void shift(int digits) {
		if (digits > 0)
			lnUnscValue *= digits > 18 ? 0 : fact[digits];
		else if (digits < 0)
			lnUnscValue = -digits > 18 ? 0 : lnUnscValue / fact[-digits];
	}

	public int toByteArray(byte[] dest) {
		return toByteArray(lnUnscValue, lnScale, dest);
	}

	public BigCobolDec bigCobDecValue() {
		return new BigCobolDec(lnUnscValue, lnScale);
	}

	public BigDecimal bigDecimalValue() {
		return BigDecimal.valueOf(lnUnscValue, lnScale);
	}

	public double doubleValue() {
		return doubleValue(lnUnscValue, lnScale);
	}

	public float floatValue() {
		return (float) doubleValue();
	}

	public int shortValue() {
		return (short) longValue();
	}

	public int intValue() {
		return (int) longValue();
	}

	public long longValue() {
		return computeUnscValue(lnUnscValue, lnScale, 0, false, true);
	}

	public int shortValue(boolean rounded) {
		return (short) longValue(rounded);
	}

	public int intValue(boolean rounded) {
		return (int) longValue(rounded);
	}

	public long longValue(boolean rounded) {
		return computeUnscValue(lnUnscValue, lnScale, 0, rounded, true);
	}

	public CobolNum integerPart() {
		return noo(longValue(), 0);
	}

	public CobolNum integerFunc() {
		long l = longValue();
		if (lnUnscValue < 0 && computeUnscValue(l, 0, lnScale, false, true) != lnUnscValue)
			l--;
		return noo(l, 0);
	}

	public String toString() {
		return bigCobDecValue().toString();
	}
}
