package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * PIC X item: bytes moved left aligned and padded with spaces on the right, or right aligned
 * and padded on the left when JUSTIFIED RIGHT, truncated to the item length.
 */
public class PicX extends CobolVar {
	private static final long serialVersionUID = 123L;

	protected boolean isJustified;

	public PicX(Memory mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(mem, offset, len, dimensionsSize, dimensions, name, decPointComma);
		isJustified = justified;
	}

	public PicX(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma, boolean justified) {
		super(parent, offset, len, dimensionsSize, dimensions, name, decPointComma);
		isJustified = justified;
	}

	/** An item over all of mem. */
	public PicX(Memory mem, boolean decPointComma) {
		this(mem, 0, mem.length, null, null, null, decPointComma, false);
	}

	/** The len bytes at the address (-cp: rts_n.Factory.allocMem). */
	public PicX(long address, int len) {
		this(com.veltera.rts_n.Factory.getAllocMem(address), 0, len, null, null, null, false, false);
	}

	/** An item holding the bytes b. */
	public PicX(byte[] b) {
		this(b, false);
	}

	public PicX(byte[] b, boolean decPointComma) {
		this(new MemoryFast(b), decPointComma);
	}

	/** An item holding the bytes of s. */
	public PicX(String s) {
		this(getBytes(s));
	}

	/** An alphanumeric literal. */
	public static PicX literal(String s) {
		byte[] b = getBytes(s);
		PicX p = new PicX(new MemoryFast(b), 0, b.length, null, null, "$literal$", false, false);
		p.isFinal = true;
		return p;
	}

	public boolean set(byte[] str, int index, int l, boolean trim) {
		if (isFinal)
			return true;
		if (trim) {
			while (l > 0 && str[index + l - 1] == C_SPACE)
				l--;
		}
		putBytes(str, index, l, C_SPACE, isJustified);
		return false;
	}

	/** MOVE of a numeric edited item: its bytes. */
	protected void set(PicNumEdit v) {
		set(v.getMemory(), v.getOffset(), v.getLen(), false);
	}

	/** MOVE of an alphanumeric item. */
	protected void set(PicX v) {
		v.moveTo(this);
	}

	/** MOVE of a numeric item: its digits. */
	protected void set(NumericVar v) {
		v.moveTo(this);
	}

	/** MOVE of value into this item, by the kinds of both. */
	void internalSet(CobolVar value) {
		value.moveTo(this);
	}

	public int compareTo(PicX o) {
		return compareTo((CobolVar) o);
	}

	public boolean isJustified() {
		return isJustified;
	}
}
