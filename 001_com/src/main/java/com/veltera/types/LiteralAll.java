package com.veltera.types;

/**
 * ALL literal and the figurative constants SPACE, QUOTE, LOW-VALUE, HIGH-VALUE: in a MOVE or a
 * comparison its bytes are repeated (or cut) to the length of the other item.
 */
public class LiteralAll extends PicX {
	private static final long serialVersionUID = 123L;

	public LiteralAll(String s) {
		this(getBytes(s));
	}

	public LiteralAll(byte[] b) {
		super(b, false);
		isFinal = true;
	}

	/** The bytes repeated to n bytes. */
	byte[] expand(int n) {
		byte[] v = getBytes();
		byte[] r = new byte[n];
		for (int i = 0; i < n && v.length > 0; i++)
			r[i] = v[i % v.length];
		return r;
	}

	public boolean isAll() {
		return true;
	}

	public CobolVar moveTo(CobolVar o) {
		if (o instanceof PicN) {
			byte[] b = expand(o.getLength());
			o.set(newString(b, 0, b.length));
			return this;
		}
		byte[] b = expand(o.getLen());
		PicX.literal(newString(b, 0, b.length)).moveTo(o);
		return this;
	}

	public CobolVar moveTo(PicX o) {
		return moveTo((CobolVar) o);
	}

	public CobolVar moveTo(NumericVar o) {
		return moveTo((CobolVar) o);
	}

	public CobolVar moveTo(PicNumEdit o) {
		return moveTo((CobolVar) o);
	}

	public CobolVar moveTo(PicAlphaEdit o) {
		return moveTo((CobolVar) o);
	}

	/** Compares with o's bytes as if it were as long as o. */
	public int compareTo(CobolVar o) {
		byte[] b = o.toAlnumBytes();
		byte[] a = expand(b.length);
		return compareTo(a, 0, a.length, b, 0, b.length);
	}

	public int compareTo(CobolVar o, int[] c) {
		if (c == null)
			return compareTo(o);
		byte[] b = o.toAlnumBytes();
		return compareTo(expand(b.length), b, c);
	}
}
