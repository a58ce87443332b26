package com.veltera.types;

import com.veltera.rts.SignEncOpt;

/**
 * Numeric DISPLAY item: one byte a digit. A signed item keeps its sign in a separate '+'/'-'
 * byte (SIGN SEPARATE) or embedded in the first or last digit, with the same sign encodings
 * as PicDisplayN (0 the default: digit for positive, '}' 'J'..'R' for negative; 1 '{' 'A'..'I' /
 * '}' 'J'..'R'; 2 '0'..'9' / 'p'..'y'; 3 '0'..'9' / '@' 'A'..'I'; 4 '0'..'9' / ' ' '!'..')').
 */
public class PicDisplay extends NumericVar implements SignEncOpt {
	private static final long serialVersionUID = 123L;

	private final boolean signSeparated;
	private final boolean signLeading;
	private final char[][] encodedSign;
	/** BLANK WHEN ZERO of a signed number: spaces when zero, else its digits and sign */
	private boolean blankWhenZero;

	/**
	 * @param len digits of the item
	 * @param nr decimal digits
	 * @param signEncoding sign encoding of an embedded sign (see the class comment)
	 */
	public PicDisplay(byte[] mem, int offset, int len, int nr, boolean signed, int[] offsArray,
			int[] fragLenArray, String desc, int signEncoding, boolean signSeparated,
			boolean signLeading, boolean decPointComma) {
		super(mem, offset, len - nr, nr, signed, len + (signed && signSeparated ? 1 : 0),
				offsArray, fragLenArray, desc, false);
		this.signSeparated = signSeparated;
		this.signLeading = signLeading;
		encodedSign = table(signEncoding);
		isDecPointComma = decPointComma;
	}

	public PicDisplay(CobolVar var, int offset, int len, int nr, boolean signed, int[] offsArray,
			int[] fragLenArray, String desc, int signEncoding, boolean signSeparated,
			boolean signLeading, boolean decPointComma) {
		super(var, offset, len - nr, nr, signed, len + (signed && signSeparated ? 1 : 0),
				offsArray, fragLenArray, desc, false);
		this.signSeparated = signSeparated;
		this.signLeading = signLeading;
		encodedSign = table(signEncoding);
		isDecPointComma = decPointComma;
	}

	private static char[][] table(int signEncoding) {
		switch (signEncoding) {
		case 1:
			return PicDisplayN.c_dci_encoded_sign;
		case 2:
			return PicDisplayN.c_dcm_encoded_sign;
		case 3:
			return PicDisplayN.c_dcb_encoded_sign;
		case 4:
			return PicDisplayN.c_dcr_encoded_sign;
		default:
			return PicDisplayN.c_dca_encoded_sign;
		}
	}

	/** Index of the first digit byte and one past the last one. */
	private int digitsStart() {
		return curOffset + (signed && signSeparated && signLeading ? 1 : 0);
	}

	private int digitsEnd() {
		return end - (signed && signSeparated && !signLeading ? 1 : 0);
	}

	/** Position of the byte holding the sign (the separate sign or the embedded digit). */
	private int signPos() {
		return signLeading ? curOffset : end - 1;
	}

	public void setBlankWhenZero(boolean b) {
		blankWhenZero = b;
	}

	void updateMemory(byte[] mem, CobolNum n) {
		if (blankWhenZero && n.signum() == 0) {
			for (int i = curOffset; i < end; i++)
				mem[i] = C_SPACE;
			return;
		}
		String s = n.bigCobDecValue().toBigDecimal().unscaledValue().abs().toString();
		boolean neg = n.signum() < 0 && signed;
		int ds = digitsStart();
		for (int i = digitsEnd() - 1, k = s.length() - 1; i >= ds; i--, k--)
			mem[i] = k >= 0 ? (byte) s.charAt(k) : C_0;
		if (signed) {
			int p = signPos();
			if (signSeparated)
				mem[p] = neg ? C_MINUS : C_PLUS;
			else
				mem[p] = (byte) encodedSign[mem[p] & 0x0F][neg ? 1 : 0];
		}
	}

	void updateCache(byte[] mem, CobolNum n) {
		if (checkNC != 0)
			checkNumericContent();
		int ds = digitsStart(), de = digitsEnd();
		boolean neg = false;
		char[] c = new char[de - ds];
		for (int i = ds; i < de; i++)
			c[i - ds] = (char) mem[i];
		if (signed) {
			int p = signPos();
			if (signSeparated) {
				neg = mem[p] == C_MINUS;
			} else {
				int d = decode((char) (mem[p] & 0xFF));
				neg = d < 0;
				c[p - ds] = (char) (neg ? -d - 1 : d);
			}
		}
		if (c.length <= 18) {
			long l = 0;
			for (int i = 0; i < c.length; i++)
				l = l * 10 + (c[i] & 0x0F);
			n.set(neg ? -l : l, decLen);
		} else {
			n.set(getBD(c, 0, neg, decLen));
		}
	}

	/** The digit of an embedded sign byte: d for positive, -d-1 for negative. */
	private int decode(char ch) {
		for (int i = 0; i < encodedSign.length; i++) {
			if (encodedSign[i][1] == ch)
				return -i - 1;
			if (encodedSign[i][0] == ch)
				return i;
		}
		return ch & 0x0F;
	}

	public void defaultInitialize() {
		set(0L, 0, false, false);
	}

	public boolean isNumeric() {
		byte[] mem = getMemory();
		int ds = digitsStart(), de = digitsEnd();
		for (int i = ds; i < de; i++) {
			int ch = mem[i] & 0xFF;
			if (signed && !signSeparated && i == signPos()) {
				boolean found = false;
				for (int k = 0; k < encodedSign.length; k++)
					found |= encodedSign[k][0] == ch || encodedSign[k][1] == ch;
				if (!found)
					return false;
			} else if (ch < '0' || ch > '9') {
				return false;
			}
		}
		if (signed && signSeparated) {
			byte sb = mem[signPos()];
			return sb == C_PLUS || sb == C_MINUS;
		}
		return true;
	}

	/** The bytes of the item, as they are. */
	public String toString() {
		return newString(getMemory(), curOffset, len);
	}

	public boolean isSignLeading() {
		return signLeading;
	}

	public boolean isSignSeparated() {
		return signSeparated;
	}

	protected void encodeSign(StringBuffer sb, boolean neg) {
		int ix = signLeading ? 0 : sb.length() - 1;
		int ch = sb.charAt(ix) - '0';
		if (ch >= 0 && ch < encodedSign.length)
			sb.setCharAt(ix, encodedSign[ch][neg ? 1 : 0]);
	}
}
