package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.INumericVar;
import com.veltera.rts.Memory;
import com.veltera.rts.UserHandles;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.types.CobolNum;

import java.math.BigInteger;

/**
 * Base of the numeric items: intLen integer and decLen decimal digits, signed or not, in
 * end - curOffset bytes. The value is cached in theValue: num() reads it from memory
 * (updateCache), set stores it aligned on the decimal point and truncated to the picture,
 * then writes it back (updateMemory).
 */
public abstract class NumericVar extends CobolVar implements INumericVar, EncBytes {
	private static final long serialVersionUID = 123L;

	/** Characters of the digits, then '-' and '.'. */
	public static final byte[] encoded_digits = {
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '-', '.'
	};

	/** Trailing or leading embedded sign (IBM style): [digit][0 positive, 1 negative]. */
	static final char[][] dci_encoded_sign_ascii = {
		{'{', '}'},
		{'A', 'J'},
		{'B', 'K'},
		{'C', 'L'},
		{'D', 'M'},
		{'E', 'N'},
		{'F', 'O'},
		{'G', 'P'},
		{'H', 'Q'},
		{'I', 'R'}
	};

	/** The literal 0. */
	public static final NumericVar ZERO = literal(0L, false);

	protected short intLen;
	protected short decLen;
	protected boolean signed;
	public CobolNum theValue;
	/** 1 throws on non-numeric content, -1 logs it, 0 skips the check. */
	int checkNC;

	protected NumericVar(Memory mem, int off, int iLen, int dLen, boolean sign, int bytesLen,
			int[] dimensionsSize, int[] dimensions, String name, boolean checkNumericContent) {
		super(mem, off, bytesLen, dimensionsSize, dimensions, name, false);
		init(iLen, dLen, sign, checkNumericContent);
	}

	protected NumericVar(CobolVar parent, int off, int iLen, int dLen, boolean sign, int bytesLen,
			int[] dimensionsSize, int[] dimensions, String name, boolean checkNumericContent) {
		super(parent, off, bytesLen, dimensionsSize, dimensions, name, false);
		init(iLen, dLen, sign, checkNumericContent);
	}

	private void init(int iLen, int dLen, boolean sign, boolean checkNumericContent) {
		intLen = (short) iLen;
		decLen = (short) dLen;
		signed = sign;
		end = curOffset + len;
		checkNC = checkNumericContent ? 1 : 0;
		theValue = CobolNum.get(Math.max(iLen, 0), Math.max(dLen, 0));
	}

	/** A literal of intLen integer and decLen decimal digits holding num. */
	public static NumericVar literal(CobolNum num, int intLen, int decLen, boolean decPointComma) {
		int n = Math.max(intLen + decLen, 1);
		PicDisplay p = new PicDisplay(new MemoryFast(n), 0, n - decLen, decLen, true, null, null, "$literal$", 0,
				false, false, decPointComma);
		p.set(num, false, false);
		p.isFinal = true;
		return p;
	}

	/** A literal: its own memory holding value. */
	public static NumericVar literal(double value, boolean decPointComma) {
		return literal(new java.math.BigDecimal(Double.toString(value)).stripTrailingZeros(),
				decPointComma);
	}

	public static NumericVar literal(long value, boolean decPointComma) {
		return literal(java.math.BigDecimal.valueOf(value), decPointComma);
	}

	public static NumericVar literal(int value, boolean decPointComma) {
		return literal((long) value, decPointComma);
	}

	/** A literal of the unscaled value at scale (digits is the count the compiler gives). */
	public static NumericVar literal(long value, int digits, int scale, boolean decPointComma) {
		return literal(java.math.BigDecimal.valueOf(value, scale), digits, decPointComma);
	}

	/** A literal of its digits as written (010 keeps its leading zero). */
	public static NumericVar literal(String value, boolean decPointComma) {
		String v = value.trim();
		return literal(new java.math.BigDecimal(v), v.replaceFirst("[eE].*", "").replaceAll("[^0-9]", "").length(),
				decPointComma);
	}

	private static NumericVar literal(java.math.BigDecimal v, boolean decPointComma) {
		return literal(v, 0, decPointComma);
	}

	private static NumericVar literal(java.math.BigDecimal v, int digits, boolean decPointComma) {
		int d = Math.max(v.scale(), 0);
		int i = Math.max(Math.max(v.precision(), digits) - v.scale(), 1);
		PicDisplay p = new PicDisplay(new MemoryFast(i + d), 0, i, d, true, null, null,
				"$literal$", 0, false, false, decPointComma);
		p.set(CobolNum.noo(new BigCobolDec(v)), false, false);
		p.isFinal = true;
		return p;
	}

	/** The unsigned integer an alphanumeric sending item shows (digits of each byte). */
	static CobolNum alnumToNum(byte[] mem, int off, int l) {
		BigInteger v = BigInteger.ZERO;
		for (int i = 0; i < l; i++)
			v = v.multiply(BigInteger.TEN).add(BigInteger.valueOf(mem[off + i] & 0x0F));
		return CobolNum.noo(new BigCobolDec(v.toByteArray(), true, 0));
	}

	// ---- cache and memory ------------------------------------------------------------------

	/** Writes n (already at the picture's scale) into the bytes. */
	abstract void updateMemory(Memory mem, CobolNum n);

	/** Reads the bytes into n. */
	abstract void updateCache(Memory mem, CobolNum n);

	void updateMemory(Memory mem) {
		updateMemory(mem, num());
	}

	public CobolNum num() {
		updateCache(getMemory(), theValue);
		return theValue;
	}

	/** The decimal of the digits c[ic..] (chars or values, the low 4 bits are taken). */
	static BigCobolDec getBD(char[] c, int ic, boolean neg, int decLen) {
		BigInteger v = BigInteger.ZERO;
		for (int i = ic; i < c.length; i++)
			v = v.multiply(BigInteger.TEN).add(BigInteger.valueOf(c[i] & 0x0F));
		if (neg)
			v = v.negate();
		return new BigCobolDec(v.toByteArray(), true, decLen);
	}

	// ---- set --------------------------------------------------------------------------

	/**
	 * Stores cn aligned on the decimal point: ROUNDED (round) or truncated decimals, high-order
	 * truncation of the integer digits. With rie (ON SIZE ERROR) an overflowing value is not
	 * stored and true is returned.
	 */
	public boolean set(CobolNum cn, boolean round, boolean rie) {
		if (isFinal)
			return true;
		if (round && decLen < cn.scale()) {
			cn = CobolNum.noo(cn);
			cn.setScale(decLen, true, lenInBytes);
		}
		boolean overflow = lenInBytes ? cn.isOverflowByte(theValue, len, signed)
				: cn.isOverflow(theValue, intLen);
		if (overflow && rie)
			return true;
		if (theValue.getType() == CobolNum.LONG && cn.getType() != CobolNum.LONG) {
			// aligned and cut in decimal before it goes into the long of theValue
			BigCobolDec bd = cn.bigCobDecValue().setScale(Math.max(decLen, 0), round ? 1 : 0);
			if (overflow && !lenInBytes)
				bd.narrowMe(intLen + decLen, decLen);
			cn = CobolNum.noo(bd);
		}
		theValue.set(cn, round, lenInBytes);
		if (!signed && theValue.signum() < 0)
			theValue.negateMe();
		if (decLen != theValue.scale())
			theValue.setScale(decLen, round, lenInBytes);
		if (overflow)
			sizeTruncate();
		updateMemory(getMemory(), theValue);
		return false;
	}

	public boolean set(long lnValue, int scale, boolean round, boolean rie) {
		if (isFinal)
			return true;
		if (round && scale > decLen)
			lnValue = CobolNum.roundUpIfNeeded(lnValue, scale - decLen);
		boolean overflow = lenInBytes ? CobolNum.noo(lnValue, scale).isOverflowByte(theValue, len, signed)
				: CobolNum.isLongOverflow(lnValue, scale, intLen);
		if (overflow && rie)
			return true;
		if (!signed && lnValue < 0)
			lnValue = -lnValue;
		theValue.set(lnValue, scale);
		if (decLen != scale)
			theValue.setScale(decLen, false, lenInBytes);
		if (overflow)
			sizeTruncate();
		updateMemory(getMemory(), theValue);
		return false;
	}

	/** Cuts theValue to the size of the item. */
	void sizeTruncate() {
		if (lenInBytes) {
			if (signed)
				theValue.setSizeByteSigned(len);
			else
				theValue.setSizeByteUnsigned(len);
		} else
			theValue.setSizeDigit(intLen, decLen);
	}

	public boolean set(CobolNum cn) {
		return set(cn, false, false);
	}

	public boolean set(long l) {
		return set(l, 0, false, false);
	}

	public boolean set(int i) {
		return set((long) i, 0, false, false);
	}

	public boolean set(short s) {
		return set((long) s, 0, false, false);
	}

	public boolean set(byte b) {
		return set((long) b, 0, false, false);
	}

	public boolean set(double d) {
		return set(CobolNum.noo(d), false, false);
	}

	public boolean set(float f) {
		return set(CobolNum.noo(f), false, false);
	}

	public boolean set(NumericVar v) {
		return set(v.num(), false, false);
	}

	/** A number written as text (as toString gives it): sign, digits, point. */
	public boolean set(byte[] str, int index, int l, boolean trim) {
		boolean[] err = new boolean[1];
		return set(CobolNum.get(newString(str, index, l), false, err), false, false);
	}

	public boolean set(String s, boolean trim) {
		if (s == null)
			return false;
		byte[] b = getBytes(s);
		return set(b, 0, b.length, trim);
	}

	/** Digits of the largest value n bytes of binary hold (index n). */
	static final int[] XLEN = {0, 3, 5, 8, 10, 13, 15, 17, 19};

	/** Integer digits of a binary item of bytes bytes: digits - dec, or all it holds. */
	static int bDigits(int bytes, int digits, int dec) {
		return (digits > 0 ? digits : XLEN[bytes]) - dec;
	}

	/** SUBTRACT of an integer from an integer item. */
	public void subFromMe(long l) {
		set(num().subtract(CobolNum.noo(l, 0)), false, false);
	}

	/** MULTIPLY of an integer item by an integer. */
	public void multiplyByMe(long l) {
		set(num().multiply(CobolNum.noo(l, 0)), false, false);
	}

	/** DIVIDE of an integer item by an integer (checkDivide: as CobolNum.divideIntoMe). */
	public void divideIntoMe(boolean checkDivide, long l) {
		CobolNum n = CobolNum.noo(num());
		n.divideIntoMe(checkDivide, l);
		set(n, false, false);
	}

	/** ADD of an integer to an integer item (optimized ADD). */
	public void addToMe(long l) {
		set(num().add(CobolNum.noo(l, 0)), false, false);
	}

	public void setZero() {
		set(0L, 0, false, false);
	}

	public void setAllZero() {
		setZero();
	}

	public void defaultInitialize() {
		setZero();
	}

	// ---- move -------------------------------------------------------------------------

	public CobolVar moveTo(CobolVar o) {
		if (o instanceof PicN)
			return moveTo((PicN) o);
		if (o instanceof NumericVar)
			return moveTo((NumericVar) o);
		if (o instanceof PicNumEdit)
			return moveTo((PicNumEdit) o);
		if (o instanceof PicX)
			return moveTo((PicX) o);
		byte[] b = toAlnumBytes();
		if (!o.isFinal)
			o.putBytes(b, 0, b.length, C_SPACE, false);
		return this;
	}

	/** To a national item: the digits, as PicN takes them. */
	public CobolVar moveTo(PicN o) {
		o.set(this);
		return this;
	}

	public CobolVar moveTo(NumericVar o) {
		o.set(num(), false, false);
		return this;
	}

	/** Numeric to alphanumeric: the digits, without sign and point. */
	public CobolVar moveTo(PicX o) {
		byte[] b = toAlnumBytes();
		o.set(b, 0, b.length, false);
		return this;
	}

	public CobolVar moveTo(PicNumEdit o) {
		o.set(num());
		return this;
	}

	/** MOVE to a numeric edited item as the 92 UD option wants it (items that differ override). */
	public CobolVar moveTo92UD(PicNumEdit o) {
		return moveTo(o);
	}

	/** The intLen + decLen digits of the absolute value. */
	byte[] toAlnumBytes() {
		int n = Math.max(intLen, 0) + Math.max(decLen, 0);
		String s = num().bigCobDecValue().setScale(Math.max(decLen, 0)).toBigDecimal()
				.unscaledValue().abs().toString();
		byte[] b = new byte[n];
		for (int i = n - 1, k = s.length() - 1; i >= 0; i--, k--)
			b[i] = k >= 0 ? (byte) s.charAt(k) : C_0;
		return b;
	}

	// ---- get --------------------------------------------------------------------------

	CobolNum numValue() {
		return num();
	}

	/** The value as text: '-' when negative, the digits, the decimal point and decimals. */
	public String toString() {
		return toString(true, true);
	}

	public String toString(boolean withSignChar) {
		return toString(withSignChar, true);
	}

	public String toString(boolean withSignChar, boolean scaled) {
		java.math.BigDecimal bd = num().bigCobDecValue().toBigDecimal();
		String digits = (scaled ? bd.abs().setScale(Math.max(decLen, 0), java.math.RoundingMode.DOWN)
				: new java.math.BigDecimal(bd.unscaledValue().abs())).toPlainString();
		int ip = digits.indexOf('.');
		int iDigits = ip < 0 ? digits.length() : ip;
		StringBuilder sb = new StringBuilder();
		if (withSignChar && signed && bd.signum() < 0)
			sb.append('-');
		for (int i = iDigits; i < intLen; i++)
			sb.append('0');
		sb.append(isDecPointComma ? digits.replace('.', ',') : digits);
		return sb.toString();
	}

	/** Size of the text toString gives. */
	int getAlphaBuffSize() {
		return Math.max(intLen, 0) + Math.max(decLen, 0) + (decLen > 0 ? 1 : 0) + (signed ? 1 : 0);
	}

	public long tolong() {
		return num().longValue();
	}

	public int toint() {
		return (int) tolong();
	}

	public double todouble() {
		return num().doubleValue();
	}

	public float tofloat() {
		return num().floatValue();
	}

	/** The value as the compiled code of a screen position or size reads it. */
	public float floatValue() {
		return tofloat();
	}

	/** The value as the compiled code of a screen color reads it. */
	public int intValue() {
		return toint();
	}

	public int compareTo(CobolNum n) {
		return num().compareTo(n);
	}

	public boolean isNumeric() {
		return true;
	}

	/** The sign of the value: -1, 0 or 1 (IS ZERO). */
	public int signum() {
		return num().signum();
	}

	public boolean isPositive() {
		return num().signum() > 0;
	}

	public NumericVar offsNC(int offset) {
		return (NumericVar) intOffsNC(offset);
	}

	public NumericVar atNC(int[] i) {
		return (NumericVar) intAt(i);
	}

	public boolean isNegative() {
		return num().isNegative();
	}

	/** Reacts to non-numeric content as checkNC says. */
	protected void checkNumericContent() {
		if (!isNumeric()) {
			if (checkNC == 1)
				throw new VelteraRuntimeException(31, name == null ? "" : name);
			else if (checkNC == -1)
				Factory.log("CHECK NUMERIC CONTENT: detected not numeric " + (name == null ? "" : name));
		}
	}

	public boolean isSignLeading() {
		return false;
	}

	public boolean isSignSeparated() {
		return false;
	}

	/** Encodes the sign of sb into its sign digit (display items with embedded sign). */
	protected void encodeSign(StringBuffer sb, boolean neg) {
	}

	// ---- picture ------------------------------------------------------------------------

	/** The integer value (a parameter number, a count ...). */
	public int integer() {
		return toint();
	}

	public int intLength() {
		return intLen;
	}

	public int scale() {
		return decLen;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isInteger() {
		return decLen <= 0;
	}

	public int getType() {
		return 1;
	}

	protected int getCategory() {
		return NUMERIC;
	}

	/** The object whose handle this item holds. */
	public Object getId() {
		return UserHandles.getId(toint());
	}

	/** Stores the handle of id. */
	public INumericVar setIId(Object id) {
		set(UserHandles.ssetId(id));
		return this;
	}

	public void setId(Object id) {
		setIId(id);
	}

	public long getLong() {
		return tolong();
	}

	public NumericVar at(int i) {
		return (NumericVar) intAt(i);
	}

	public NumericVar at(int[] i) {
		return (NumericVar) intAt(i);
	}

	public NumericVar offs(int offset) {
		return (NumericVar) intOffs(offset);
	}

	/** Copies keep a cache of their own. */
	protected Object clone() throws CloneNotSupportedException {
		NumericVar v = (NumericVar) super.clone();
		v.theValue = CobolNum.noo(theValue);
		return v;
	}

}
