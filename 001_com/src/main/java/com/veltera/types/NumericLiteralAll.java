package com.veltera.types;

import java.math.BigDecimal;

/**
 * ZERO and ALL numeric literals: a number in arithmetic and numeric moves; in an alphanumeric
 * move or comparison its digits are repeated to the length of the other item.
 */
public class NumericLiteralAll extends PicDisplay {
	private static final long serialVersionUID = 123L;

	/** The literal of unscaled value at scale, with digits digits. */
	public NumericLiteralAll(long unscaled, int digits, int scale, boolean decPointComma) {
		super(new byte[Math.max(digits, 1)], 0, Math.max(digits, 1), scale, unscaled < 0, null, null,
				"$literal$", 0, false, false, decPointComma);
		set(CobolNum.noo(new BigDecimal(java.math.BigInteger.valueOf(unscaled), scale)), false, false);
		isFinal = true;
	}

	/** The digits repeated to n bytes. */
	byte[] expand(int n) {
		byte[] v = toAlnumBytes();
		byte[] r = new byte[n];
		for (int i = 0; i < n && v.length > 0; i++)
			r[i] = v[i % v.length];
		return r;
	}

	public boolean isAll() {
		return true;
	}

	public CobolVar moveTo(CobolVar o) {
		if (o instanceof NumericVar || o instanceof PicNumEdit)
			return super.moveTo(o);
		byte[] b = expand(o.getLen());
		PicX.literal(newString(b, 0, b.length)).moveTo(o);
		return this;
	}

	public CobolVar moveTo(PicX o) {
		return moveTo((CobolVar) o);
	}

	public int compareTo(CobolVar o) {
		if (o instanceof NumericVar)
			return super.compareTo(o);
		byte[] b = o.toAlnumBytes();
		byte[] a = expand(b.length);
		return compareTo(a, 0, a.length, b, 0, b.length);
	}

	public int compareTo(CobolVar o, int[] c) {
		if (o instanceof NumericVar || c == null)
			return compareTo(o);
		byte[] b = o.toAlnumBytes();
		return compareTo(expand(b.length), b, c);
	}
}
