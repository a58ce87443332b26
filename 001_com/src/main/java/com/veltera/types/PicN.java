package com.veltera.types;

import com.veltera.rts.IPicN;

/**
 * PIC N (national) item: two bytes a character, most significant byte first; len counts bytes.
 */
public class PicN extends PicX implements IPicN {
	private static final long serialVersionUID = 123L;

	public PicN(byte[] mem, int pos, int len, int[] dimensionsSize, int[] dimensions, String name,
			boolean decPointComma, boolean justified) {
		super(mem, pos, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	public PicN(CobolVar parent, int pos, int len, int[] dimensionsSize, int[] dimensions, String name,
			boolean decPointComma, boolean justified) {
		super(parent, pos, len, dimensionsSize, dimensions, name, decPointComma, justified);
	}

	/** Writes count bytes of the characters chA into val from offset; returns val. */
	static byte[] charToByte(char[] chA, byte[] val, int offset, int count) {
		for (int i = 0, k = offset; i < chA.length && k + 2 <= offset + count && k + 2 <= val.length; i++) {
			val[k++] = (byte) (chA[i] >> 8);
			val[k++] = (byte) chA[i];
		}
		return val;
	}

	/** The characters of byteCount bytes of mem from srcBegin. */
	public static char[] byteToChar(byte[] mem, int srcBegin, int byteCount) {
		char[] c = new char[byteCount / 2];
		for (int i = 0; i < c.length; i++)
			c[i] = (char) (((mem[srcBegin + 2 * i] & 0xFF) << 8) | (mem[srcBegin + 2 * i + 1] & 0xFF));
		return c;
	}

	/** Stores the bytes of val (whole characters), justified as declared, padded with spaces. */
	public boolean set(byte[] val, int srcBegin, int byteCount, boolean fill) {
		if (isFinal)
			return true;
		byte[] mem = getMemory();
		int n = getLen();
		int c = Math.min(n, byteCount);
		int from = isJustified ? srcBegin + byteCount - c : srcBegin;
		int to = isJustified ? curOffset + n - c : curOffset;
		System.arraycopy(val, from, mem, to, c);
		int padFrom = isJustified ? curOffset : curOffset + c;
		int padTo = isJustified ? curOffset + n - c : curOffset + n;
		for (int i = padFrom; i + 2 <= padTo; i += 2) {
			mem[i] = 0;
			mem[i + 1] = C_SPACE;
		}
		return false;
	}

	public boolean set(String s, boolean trim) {
		if (s == null)
			return false;
		if (trim)
			s = s.replaceAll(" +$", "");
		char[] ch = s.toCharArray();
		return set(charToByte(ch, new byte[ch.length * 2], 0, ch.length * 2), 0, ch.length * 2, true);
	}

	/** MOVE of a numeric edited item: its characters, as -xms gives them. */
	protected void set(PicNumEdit v) {
		set(v.toString(), false);
	}

	public String toString() {
		return new String(byteToChar(getMemory(), curOffset, getLen()));
	}

	public int getLength() {
		return getLen() / 2;
	}

	public void setSpace() {
		set("", false);
	}

	byte[] toAlnumBytes() {
		return getBytes(toString());
	}

	/** The table element at the 1-based subscript(s). */
	public PicN at(int i) {
		return (PicN) intAt(i);
	}

	public PicN at(int[] i) {
		return (PicN) intAt(i);
	}

	/** Reference modification (start:) counted in characters. */
	public PicN subN(int start) {
		return subN(start, getLength() - start + 1);
	}

	public PicN subN(int start, int l) {
		PicX px = sub(2 * start - 1, 2 * l);
		PicN pn = new PicN(getMemory(), px.curOffset, px.len, null, null, name, isDecPointComma, false);
		pn.memory = memory;
		return pn;
	}

	/** Stores the characters ca (two bytes each), as set(byte[], int, int, boolean). */
	public boolean set(char[] ca, boolean fill) {
		return set(charToByte(ca, new byte[ca.length * 2], 0, ca.length * 2), 0, ca.length * 2, fill);
	}
}
