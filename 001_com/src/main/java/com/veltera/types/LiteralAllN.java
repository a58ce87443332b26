package com.veltera.types;

/**
 * National ALL literal: its characters are repeated (or cut) to the length of the other item.
 */
public class LiteralAllN extends PicN {
	private static final long serialVersionUID = 123L;

	public LiteralAllN(String s) {
		super(charToByte(s.toCharArray(), new byte[s.length() * 2], 0, s.length() * 2), 0,
				s.length() * 2, null, null, "$literal$", false, false);
		isFinal = true;
	}

	/** The characters repeated to n characters. */
	String expand(int n) {
		String v = toString();
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n && v.length() > 0; i++)
			sb.append(v.charAt(i % v.length()));
		return sb.toString();
	}

	public boolean isAll() {
		return true;
	}

	public CobolVar moveTo(CobolVar o) {
		o.set(expand(o instanceof PicN ? o.getLength() : o.getLen()));
		return this;
	}

	public CobolVar moveTo(PicX o) {
		return moveTo((CobolVar) o);
	}

	public int compareTo(CobolVar o) {
		String b = o.toString();
		return expand(b.length()).compareTo(b);
	}
}
