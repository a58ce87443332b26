package com.veltera.rts;

import java.util.BitSet;

/**
 * A CLASS of the SPECIAL-NAMES paragraph (CLASS name IS "0" THRU "9" "A" THRU "F"), as the
 * compiled program builds it: the bytes (of a national class the characters) it holds. The class
 * test is true when every byte (character) of the item is one of them.
 */
public class SNClass {
	private final BitSet values = new BitSet();
	private boolean national;

	/** size: the number of values the program adds (a character or a range each). */
	public SNClass(int size) {
	}

	/** Each byte of the literal; of a number, the byte at that ordinal position. */
	public SNClass addB(ICobolVar lit) {
		if (lit instanceof INumericVar) {
			values.set(lit.toint() - 1);
			return this;
		}
		byte[] b = lit.getBytes();
		for (int i = 0; i < b.length; i++)
			values.set(b[i] & 0xFF);
		return this;
	}

	/** The bytes from the first of from through the first of thru (of a number, its ordinal). */
	public SNClass addB(ICobolVar from, ICobolVar thru) {
		values.set(firstB(from), firstB(thru) + 1);
		return this;
	}

	private static int firstB(ICobolVar lit) {
		return lit instanceof INumericVar ? lit.toint() - 1 : lit.getBytes()[0] & 0xFF;
	}

	/** Each character of the national literal. */
	public SNClass add(ICobolVar lit) {
		national = true;
		String s = lit.toString();
		for (int i = 0; i < s.length(); i++)
			values.set(s.charAt(i));
		return this;
	}

	public SNClass add(ICobolVar from, ICobolVar thru) {
		national = true;
		values.set(from.toString().charAt(0), thru.toString().charAt(0) + 1);
		return this;
	}

	public boolean isClass(ICobolVar item) {
		if (national) {
			String s = item.toString();
			for (int i = 0; i < s.length(); i++)
				if (!values.get(s.charAt(i)))
					return false;
			return true;
		}
		byte[] b = item.getBytes();
		for (int i = 0; i < b.length; i++)
			if (!values.get(b[i] & 0xFF))
				return false;
		return true;
	}
}
