package com.veltera.types;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.INumericVar;
import com.veltera.rts.IPicNumEdit;
import com.veltera.rts.IXMLAttributes;
import com.veltera.rts.VelteraRuntimeException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Base of every data item of the default memory model: a window of len bytes at curOffset in
 * a memory array (held by a MemMan), with the table layout (dimensions) it was declared with.
 * The base handles its bytes as alphanumeric (group) data.
 */
public abstract class CobolVar implements ICobolVar, EncBytes, Cloneable, Serializable {
	private static final long serialVersionUID = 123L;

	/** Encoding of the bytes of the items. */
	public static String encoding = "ISO-8859-1";

	static final byte LOW_VALUE = 0, HIGH_VALUE = (byte) 0xFF;

	/** Categories of INITIALIZE ... REPLACING / TO VALUE / TO DEFAULT. */
	public static final int ALPHABETIC = 1, ALPHANUMERIC = 2, ALPHANUMERIC_EDITED = 3, NUMERIC = 4,
			NUMERIC_EDITED = 5, BOOLEAN = 6, ALL_TO_VALUE = 7, TO_DEFAULT = 8;

	/** Reference modification out of range: 0 ignore, -1 log, 1 error. */
	static int substringCheck = 0;
	/** A zero length reference modification means "to the end". */
	static boolean substr0lenAll = false;

	MemMan memory;
	protected String name;
	protected boolean isFinal;
	protected boolean isDecPointComma;
	protected boolean byValue;
	protected boolean lenInBytes;
	/** EXEC SQL DECLARE ... VARIABLE FOR BIT DATA: the item goes to and from the database as bytes. */
	private boolean sqlBinary;
	protected int curOffset;
	protected int len;
	protected int[] dimensions;
	protected int[] dimensionsSize;
	protected CobolVar parent;
	/** The VALUE of the declaration. */
	protected CobolVar initialValue;
	/** The item holding the count of an OCCURS DEPENDING ON table. */
	private CobolVar dependingOn;
	private boolean isRedefines;
	/** Some item inside this one is an OCCURS DEPENDING ON table. */
	private boolean hasOdo;
	/** OCCURS DYNAMIC: the capacity item and the upper limit; inDynamic: an item inside one. */
	private CobolVar dynCapacity;
	private int dynUpperLimit;
	private boolean inDynamic, isDynamicTable;
	private XMLAttributes xml;
	private Vector children;
	private Object oId;

	public static byte getEncByte(String s) {
		try {
			return s.getBytes(encoding)[0];
		} catch (UnsupportedEncodingException e) {
			return s.getBytes()[0];
		}
	}

	static byte[] getBytes(String s) {
		try {
			return s.getBytes(encoding);
		} catch (UnsupportedEncodingException e) {
			return s.getBytes();
		}
	}

	static String newString(byte[] b, int off, int l) {
		try {
			return new String(b, off, l, encoding);
		} catch (UnsupportedEncodingException e) {
			return new String(b, off, l);
		}
	}

	protected CobolVar(byte[] mem, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		memory = new MemMan(mem);
		curOffset = offset;
		this.len = len;
		this.dimensions = dimensions;
		this.dimensionsSize = dimensionsSize;
		this.name = name;
		isDecPointComma = decPointComma;
	}

	/**
	 * An item inside parent: it shares parent's memory, offset counts from the start of the
	 * record (the outermost item parent is in).
	 */
	protected CobolVar(CobolVar parent, int offset, int len, int[] dimensionsSize, int[] dimensions,
			String name, boolean decPointComma) {
		this.parent = parent;
		memory = parent != null ? parent.memory : new MemMan(new byte[len]);
		CobolVar record = parent;
		while (record != null && record.parent != null)
			record = record.parent;
		curOffset = (record != null ? record.curOffset : 0) + offset;
		this.len = len;
		this.dimensions = dimensions;
		this.dimensionsSize = dimensionsSize;
		this.name = name;
		isDecPointComma = decPointComma;
		if (parent != null) {
			if (parent.children == null)
				parent.children = new Vector();
			parent.children.addElement(this);
		}
	}

	// ---- memory -------------------------------------------------------------------------

	public byte[] getMemory() {
		return memory.getMemory();
	}

	public int getOffset() {
		return curOffset;
	}

	/** Length in bytes (of a group: without the elements OCCURS DEPENDING ON leaves out). */
	public int getLen() {
		return hasOdo ? len - getDependingDelta() : len;
	}

	public int getEnd() {
		return curOffset + getLen();
	}

	public int getLength() {
		return getLen();
	}

	public int length() {
		return getLength();
	}

	public int getMemoryLength() {
		return getLen();
	}

	public int getMaxLength() {
		return getLen();
	}

	/** Writes the cached value of the item into its bytes (items with a cache override it). */
	void updateMemory(byte[] mem) {
	}

	public byte[] getBytes() {
		byte[] b = new byte[getLen()];
		System.arraycopy(getMemory(), curOffset, b, 0, b.length);
		return b;
	}

	public void getBytes(byte[] b, int i) {
		System.arraycopy(getMemory(), curOffset, b, i, Math.min(getLen(), b.length - i));
	}

	/** Copies len bytes of src into this item, padding with pad or truncating on the right. */
	final void putBytes(byte[] src, int off, int l, byte pad, boolean justRight) {
		byte[] mem = getMemory();
		int n = getLen();
		if (justRight) {
			if (l >= n) {
				System.arraycopy(src, off + l - n, mem, curOffset, n);
			} else {
				Factory.myFill(mem, curOffset, curOffset + n - l, pad);
				System.arraycopy(src, off, mem, curOffset + n - l, l);
			}
		} else {
			int c = Math.min(l, n);
			System.arraycopy(src, off, mem, curOffset, c);
			if (c < n)
				Factory.myFill(mem, curOffset + c, curOffset + n, pad);
		}
	}

	public void fill(byte b) {
		Factory.myFill(getMemory(), curOffset, curOffset + getLen(), b);
	}

	// ---- set --------------------------------------------------------------------------

	public boolean set(byte[] str, int index, int l, boolean trim) {
		if (isFinal)
			return true;
		if (trim) {
			while (l > 0 && str[index + l - 1] == C_SPACE)
				l--;
		}
		putBytes(str, index, l, C_SPACE, false);
		return false;
	}

	public boolean set(String s) {
		return set(s, false);
	}

	/** null (an environment variable that is not set) leaves the item as it was. */
	public boolean set(String s, boolean trim) {
		if (s == null)
			return false;
		byte[] b = getBytes(s);
		return set(b, 0, b.length, trim);
	}

	public boolean set(byte[] ach) {
		return set(ach, 0, ach.length, false);
	}

	public boolean setUsingMaxLen(byte[] str) {
		return set(str, 0, str.length, false);
	}

	public boolean set(boolean b) {
		return set(b ? 1 : 0);
	}

	public boolean set(byte b) {
		return set(CobolNum.noo(b, 0));
	}

	public boolean set(char c) {
		return set(String.valueOf(c));
	}

	public boolean set(short s) {
		return set(CobolNum.noo(s, 0));
	}

	public boolean set(int i) {
		return set(CobolNum.noo(i, 0));
	}

	public boolean set(long l) {
		return set(CobolNum.noo(l, 0));
	}

	public boolean set(float f) {
		return set(CobolNum.noo(f));
	}

	public boolean set(double d) {
		return set(CobolNum.noo(d));
	}

	/** A number moved to an alphanumeric item: its digits, without sign or point. */
	public boolean set(CobolNum num) {
		return set(num.bigCobDecValue().toString().replace("-", "").replace(".", ""));
	}

	public boolean set(CobolNum num, boolean rounded, boolean sizeError) {
		return set(num);
	}

	/** MOVE of another item to this one. */
	public boolean set(CobolVar v) {
		if (isFinal)
			return true;
		v.moveTo(this);
		return false;
	}

	public void setValue(ICobolVar o) {
		set((CobolVar) o);
	}

	public void setSpace() {
		fill(C_SPACE);
	}

	public void setZero() {
		fill(C_0);
	}

	public void setAllZero() {
		fill(C_0);
	}

	public void setLowValues() {
		fill(LOW_VALUE);
	}

	public void setHighValues() {
		fill(HIGH_VALUE);
	}

	public void defaultInitialize() {
		setSpace();
	}

	// ---- move -------------------------------------------------------------------------

	/** Group (alphanumeric) move of this item's bytes, dispatched on the receiving kind. */
	public CobolVar moveTo(CobolVar o) {
		if (o instanceof NumericVar)
			return moveTo((NumericVar) o);
		if (o instanceof PicNumEdit)
			return moveTo((PicNumEdit) o);
		if (o instanceof PicX)
			return moveTo((PicX) o);
		if (!o.isFinal)
			o.putBytes(getMemory(), curOffset, getLen(), C_SPACE, false);
		return this;
	}

	public CobolVar moveTo(PicX o) {
		if (o instanceof PicN)
			// to a national item: the characters of this one, padded with national spaces
			((PicN) o).set(toString(), false);
		else
			o.set(getMemory(), curOffset, getLen(), false);
		return this;
	}

	/** Alphanumeric to numeric: the bytes are taken as an unsigned integer. */
	public CobolVar moveTo(NumericVar o) {
		o.set(NumericVar.alnumToNum(getMemory(), curOffset, getLen()), false, false);
		return this;
	}

	public CobolVar moveTo(PicNumEdit o) {
		o.set(NumericVar.alnumToNum(getMemory(), curOffset, getLen()));
		return this;
	}

	public CobolVar moveTo(PicAlphaEdit o) {
		o.set(getMemory(), curOffset, getLen(), false);
		return this;
	}

	/**
	 * Moves this item into every element of dest, a table whose levels from dimension on have
	 * dimensions[i] elements of dimensionsSize[i] bytes.
	 */
	public void moveToTable(CobolVar dest, int[] dimensionsSize, int[] dimensions, int dimension) {
		if (dimensions == null || dimension >= dimensions.length) {
			moveTo(dest);
			return;
		}
		for (int i = 0; i < dimensions[dimension]; i++)
			moveToTable(dest.intOffs(i * dimensionsSize[dimension]), dimensionsSize, dimensions,
					dimension + 1);
	}

	/**
	 * Gives element i + 1 of this table (i from 0 to slen - 1) the srcLen[i] characters of source
	 * from strOffset[i].
	 */
	public void moveToTable(String source, int[] strOffset, int[] srcLen, int slen) {
		for (int i = 0; i < slen; i++)
			intAt(i + 1).set(source.substring(strOffset[i], strOffset[i] + srcLen[i]));
	}

	public ICobolVar moveTo(ICobolVar o) {
		return moveTo((CobolVar) o);
	}

	public ICobolVar moveTo(INumericVar o) {
		return moveTo((CobolVar) o);
	}

	public ICobolVar moveTo(IPicNumEdit o) {
		return moveTo((CobolVar) o);
	}

	// ---- STRING -----------------------------------------------------------------------

	/** A copy of the item with memory of its own (a STRING source that is the receiver). */
	public CobolVar copy() {
		CobolVar c = intCopy();
		c.memory = new MemMan(getBytes());
		c.curOffset = 0;
		c.updateEnd();
		return c;
	}

	/**
	 * STRING src (each DELIMITED BY delims[i], by SIZE where it is null; trailing[i]: only the
	 * delimiters ending the source are dropped) INTO this item WITH POINTER pointer. The bytes
	 * after the last one written are left as they are. Returns true on overflow: the pointer out
	 * of the item at the start, or data left when the item is full.
	 */
	public boolean stringByte(CobolVar[] src, CobolVar[] delims, boolean[] trailing, NumericVar pointer,
			boolean cudc) {
		if (isFinal)
			return true;
		// a national receiver takes national characters (two bytes each), the pointer counts them
		int w = this instanceof PicN ? 2 : 1, n = getLen();
		int ptr = pointer == null ? 1 : pointer.toint();
		if (ptr < 1 || ptr > n / w)
			return true;
		byte[] mem = getMemory();
		int p = (ptr - 1) * w;
		boolean overflow = false;
		for (int i = 0; i < src.length && !overflow; i++) {
			byte[] b = src[i].toStringBytes(w);
			int l = b.length;
			if (delims != null && delims[i] != null) {
				byte[] d = delims[i].toStringBytes(w);
				if (d.length > 0) {
					if (trailing != null && trailing[i]) {
						while (l >= d.length && compareTo(b, l - d.length, d.length, d, 0, d.length) == 0)
							l -= d.length;
					} else {
						for (int k = 0; k + d.length <= l; k += w) {
							if (compareTo(b, k, d.length, d, 0, d.length) == 0) {
								l = k;
								break;
							}
						}
					}
				}
			}
			int c = Math.min(l, n - p);
			System.arraycopy(b, 0, mem, curOffset + p, c);
			p += c;
			overflow = c < l;
		}
		if (pointer != null)
			pointer.set(p / w + 1);
		return overflow;
	}

	// ---- INSPECT ----------------------------------------------------------------------

	/** INSPECT modes. */
	public static final int CHARACTERS = 0, ALL = 1, LEADING = 2, FIRST = 3, TRAILING = 4;

	/** First index of pat in b[from..to), -1 when not there. */
	private static int indexOf(byte[] b, int from, int to, byte[] pat) {
		for (int k = from; k + pat.length <= to; k++)
			if (compareTo(b, k, pat.length, pat, 0, pat.length) == 0)
				return k;
		return -1;
	}

	/**
	 * The region of mem [curOffset, curOffset + len) an INSPECT works on: after the first
	 * occurrence of after, before the first occurrence of before (after it).
	 */
	private int[] inspectRegion(byte[] mem, CobolVar before, CobolVar after) {
		int from = curOffset, to = curOffset + getLen();
		if (after != null) {
			byte[] a = after.toAlnumBytes();
			int k = indexOf(mem, from, to, a);
			from = k < 0 ? to : k + a.length;
		}
		if (before != null) {
			int k = indexOf(mem, from, to, before.toAlnumBytes());
			if (k >= 0)
				to = k;
		}
		return new int[] {from, to};
	}

	/**
	 * The positions in [from, to) of the occurrences of pat the mode selects (pat null or
	 * CHARACTERS: every byte).
	 */
	private static int[] inspectMatches(byte[] mem, int from, int to, byte[] pat, int mode) {
		int pl = mode == CHARACTERS || pat == null || pat.length == 0 ? 1 : pat.length;
		int[] pos = new int[Math.max(to - from, 0)];
		int n = 0;
		if (mode == CHARACTERS || pat == null) {
			for (int k = from; k < to; k++)
				pos[n++] = k;
		} else if (mode == TRAILING) {
			int k = to - pl;
			while (k >= from && compareTo(mem, k, pl, pat, 0, pl) == 0) {
				pos[n++] = k;
				k -= pl;
			}
		} else {
			int k = from;
			while (k + pl <= to) {
				if (compareTo(mem, k, pl, pat, 0, pl) == 0) {
					pos[n++] = k;
					if (mode == FIRST)
						break;
					k += pl;
				} else if (mode == LEADING) {
					break;
				} else {
					k++;
				}
			}
		}
		int[] r = new int[n];
		System.arraycopy(pos, 0, r, 0, n);
		return r;
	}

	/** INSPECT ... TALLYING counter FOR mode pattern BEFORE before AFTER after. */
	public void inspectTallying(NumericVar counter, CobolVar pattern, int mode, CobolVar before, CobolVar after) {
		byte[] mem = getMemory();
		int[] r = inspectRegion(mem, before, after);
		int n = inspectMatches(mem, r[0], r[1], pattern == null ? null : pattern.toAlnumBytes(), mode).length;
		counter.set(counter.num().add(CobolNum.noo(n, 0)), false, false);
	}

	/** INSPECT ... REPLACING mode pattern BY by BEFORE before AFTER after. */
	public void inspectReplacing(CobolVar pattern, CobolVar by, int mode, CobolVar before, CobolVar after) {
		if (isFinal)
			return;
		byte[] mem = getMemory();
		int[] r = inspectRegion(mem, before, after);
		byte[] b = by.toAlnumBytes();
		byte[] pat = pattern == null ? null : pattern.toAlnumBytes();
		int pl = mode == CHARACTERS || pat == null ? 1 : pat.length;
		for (int k : inspectMatches(mem, r[0], r[1], pat, mode))
			for (int i = 0; i < pl; i++)
				mem[k + i] = b.length == 0 ? C_SPACE : b[i % b.length];
	}

	/**
	 * INSPECT with several TALLYING phrases (counters given) or REPLACING phrases (bys given) in
	 * one left-to-right scan: at each position the first phrase that matches there takes it and
	 * the scan goes on after the match; no phrase matching, it goes on at the next character.
	 */
	public void inspect(NumericVar[] counters, CobolVar[] patterns, CobolVar[] bys, int[] modes,
			CobolVar[] befores, CobolVar[] afters) {
		if (counters == null && isFinal)
			return;
		byte[] mem = getMemory();
		int n = modes.length, end = curOffset + getLen();
		int[][] r = new int[n][];
		byte[][] pat = new byte[n][], b = new byte[n][];
		int[] next = new int[n], count = new int[n];
		boolean[][] trailing = new boolean[n][];
		for (int i = 0; i < n; i++) {
			r[i] = inspectRegion(mem, befores[i], afters[i]);
			pat[i] = modes[i] == CHARACTERS || patterns[i] == null ? new byte[] { 0 } : patterns[i].toAlnumBytes();
			if (bys != null)
				b[i] = bys[i].toAlnumBytes();
			// LEADING matches only where its last match ended, from the start of its region;
			// FIRST once (then -1)
			next[i] = r[i][0];
			if (modes[i] == TRAILING) {
				trailing[i] = new boolean[end - curOffset];
				for (int k : inspectMatches(mem, r[i][0], r[i][1], pat[i], TRAILING))
					trailing[i][k - curOffset] = true;
			}
		}
		for (int k = curOffset; k < end;) {
			int i = 0, pl = 1;
			for (; i < n; i++) {
				pl = pat[i].length;
				if (k < r[i][0] || k + pl > r[i][1] || next[i] < 0 || modes[i] == LEADING && k != next[i])
					continue;
				if (modes[i] == TRAILING ? trailing[i][k - curOffset]
						: modes[i] == CHARACTERS || compareTo(mem, k, pl, pat[i], 0, pl) == 0)
					break;
			}
			if (i == n) {
				k++;
				continue;
			}
			count[i]++;
			if (bys != null)
				for (int j = 0; j < pl; j++)
					mem[k + j] = b[i].length == 0 ? C_SPACE : b[i][j % b[i].length];
			next[i] = modes[i] == FIRST ? -1 : k + pl;
			k += pl;
		}
		for (int i = 0; counters != null && i < n; i++)
			counters[i].set(counters[i].num().add(CobolNum.noo(count[i], 0)), false, false);
	}

	/** INSPECT ... CONVERTING from TO to BEFORE before AFTER after. */
	public void inspectConverting(CobolVar from, CobolVar to, CobolVar before, CobolVar after) {
		if (isFinal)
			return;
		byte[] mem = getMemory();
		int[] r = inspectRegion(mem, before, after);
		byte[] f = from.toAlnumBytes(), t = to.toAlnumBytes();
		for (int k = r[0]; k < r[1]; k++) {
			for (int i = 0; i < f.length; i++) {
				if (mem[k] == f[i]) {
					mem[k] = t.length == 0 ? C_SPACE : t[i % t.length];
					break;
				}
			}
		}
	}

	// ---- EXAMINE, TRANSFORM ------------------------------------------------------------

	/** EXAMINE ... TALLYING mode target (Examine's modes: 1 ALL, 2 LEADING, 3 FIRST, 4 UNTIL FIRST): the count. */
	public int examine(CobolVar target, int mode) {
		return examine(target, null, mode, true);
	}

	/**
	 * EXAMINE ... TALLYING or REPLACING mode target BY replace: the characters counted (UNTIL
	 * FIRST: those before the first target) each take replace; their count.
	 */
	public int examine(CobolVar target, CobolVar replace, int mode, boolean tallying) {
		byte[] mem = getMemory();
		int from = curOffset, to = curOffset + getLen();
		byte[] t = target.toAlnumBytes();
		int[] pos;
		if (mode == 4) {
			int k = indexOf(mem, from, to, t);
			pos = inspectMatches(mem, from, k < 0 ? to : k, null, CHARACTERS);
		} else
			pos = inspectMatches(mem, from, to, t, mode);
		if (replace != null && !isFinal) {
			byte[] b = replace.toAlnumBytes();
			int pl = mode == 4 ? 1 : t.length;
			for (int k : pos)
				for (int i = 0; i < pl; i++)
					mem[k + i] = b.length == 0 ? C_SPACE : b[i % b.length];
		}
		return pos.length;
	}

	/** EXAMINE as written with the -b option: as examine. */
	public int examineByte(CobolVar target, int mode) {
		return examine(target, mode);
	}

	public int examineByte(CobolVar target, CobolVar replace, int mode, boolean tallying) {
		return examine(target, replace, mode, tallying);
	}

	/** TRANSFORM ... FROM from TO to: each character of from in the item becomes the one of to at its place. */
	public void transform(CobolVar from, CobolVar to) {
		inspectConverting(from, to, null, null);
	}

	/** TRANSFORM as written with the -b option: as transform. */
	public void transformByte(CobolVar from, CobolVar to) {
		transform(from, to);
	}

	/** STRING as written without the -b option: as stringByte. */
	public boolean string(CobolVar[] src, CobolVar[] delims, boolean[] trailing, NumericVar pointer,
			boolean cudc) {
		return stringByte(src, delims, trailing, pointer, cudc);
	}

	// ---- UNSTRING ----------------------------------------------------------------------

	/** UNSTRING as written without the -b option: as unstringByte. */
	public boolean unstring(CobolVar[] into, NumericVar pointer, NumericVar tally, boolean cudc) {
		return unstringByte(into, pointer, tally, cudc);
	}

	public boolean unstring(CobolVar[] delims, boolean[] all, CobolVar[] into, CobolVar[] delimIn,
			NumericVar[] countIn, NumericVar pointer, NumericVar tally, boolean cudc) {
		return unstringByte(delims, all, into, delimIn, countIn, pointer, tally, cudc);
	}

	/** UNSTRING without DELIMITED BY: each receiver takes as many bytes as it is long. */
	public boolean unstringByte(CobolVar[] into, NumericVar pointer, NumericVar tally, boolean cudc) {
		return unstringByte(null, null, into, null, null, pointer, tally, cudc);
	}

	/**
	 * UNSTRING this item DELIMITED BY delims (all[i]: ALL delims[i]) INTO into, with the
	 * DELIMITER IN and COUNT IN items of each receiver, WITH POINTER and TALLYING. Returns true
	 * on overflow: the pointer out of the item at the start, or data left when the receivers
	 * are all used.
	 */
	public boolean unstringByte(CobolVar[] delims, boolean[] all, CobolVar[] into,
			CobolVar[] delimIn, NumericVar[] countIn, NumericVar pointer, NumericVar tally,
			boolean cudc) {
		byte[] src = getBytes();
		// a national item is split by national characters (two bytes each), the pointer and
		// COUNT IN count them
		int w = this instanceof PicN ? 2 : 1, n = src.length;
		int ptr = pointer == null ? 1 : pointer.toint();
		if (ptr < 1 || ptr > n / w)
			return true;
		int p = (ptr - 1) * w;
		int used = 0;
		byte[][] dl = new byte[delims == null ? 0 : delims.length][];
		for (int i = 0; i < dl.length; i++)
			dl[i] = delims[i].toStringBytes(w);
		for (int r = 0; r < into.length && p < n; r++) {
			int end = n, found = -1;
			if (dl.length == 0) {
				end = Math.min(n, p + into[r].getLength() * w);
			} else {
				search:
				for (int k = p; k < n; k += w) {
					for (int d = 0; d < dl.length; d++) {
						if (dl[d].length > 0 && k + dl[d].length <= n
								&& compareTo(src, k, dl[d].length, dl[d], 0, dl[d].length) == 0) {
							end = k;
							found = d;
							break search;
						}
					}
				}
			}
			PicX field = w == 2 ? new PicN(src, p, end - p, null, null, null, isDecPointComma, false)
					: new PicX(src, p, end - p, null, null, null, isDecPointComma, false);
			if (into[r] != null)
				field.moveTo(into[r]);
			if (countIn != null && countIn[r] != null)
				countIn[r].set((end - p) / w);
			p = end;
			if (found >= 0) {
				int dlen = dl[found].length;
				p += dlen;
				while (all != null && all[found] && p + dlen <= n
						&& compareTo(src, p, dlen, dl[found], 0, dlen) == 0)
					p += dlen;
				if (delimIn != null && delimIn[r] != null)
					delimIn[r].set(dl[found], 0, dlen, false);
			} else if (delimIn != null && delimIn[r] != null) {
				delimIn[r].setSpace();
			}
			used++;
		}
		if (pointer != null)
			pointer.set(p / w + 1);
		if (tally != null)
			tally.set(tally.tolong() + used);
		return p < n;
	}

	// ---- get --------------------------------------------------------------------------

	public String toString() {
		return newString(getMemory(), curOffset, getLen());
	}

	public String toStringNoGui() {
		return toString();
	}

	public String basicToString() {
		return toString();
	}

	/** The number the bytes of this item show. */
	CobolNum numValue() {
		return NumericVar.alnumToNum(getMemory(), curOffset, getLen());
	}

	public boolean toboolean() {
		return toint() != 0;
	}

	public byte tobyte() {
		return (byte) tolong();
	}

	public char tochar() {
		return getLen() > 0 ? (char) (getMemory()[curOffset] & 0xFF) : ' ';
	}

	public short toshort() {
		return (short) tolong();
	}

	public int toint() {
		return (int) tolong();
	}

	public long tolong() {
		return numValue().longValue();
	}

	public float tofloat() {
		return numValue().floatValue();
	}

	public double todouble() {
		return numValue().doubleValue();
	}

	/**
	 * Appends "name=[value]" of this item, then of its children, one a line, for a dump; an item
	 * that redefines another shows memory already shown and is left out.
	 */
	public void dump(StringBuffer sb, String newLine) {
		if (isRedefines)
			return;
		sb.append(name).append("=[").append(toString()).append(']').append(newLine);
		for (Enumeration e = getChildren(); e.hasMoreElements();)
			((CobolVar) e.nextElement()).dump(sb, newLine);
	}

	// ---- class conditions ----------------------------------------------------------------

	/** IS NUMERIC of an alphanumeric item: digits only. */
	public boolean isNumeric() {
		byte[] m = getMemory();
		for (int i = curOffset; i < curOffset + getLen(); i++)
			if (m[i] < C_0 || m[i] > C_9)
				return false;
		return true;
	}

	/** IS ALPHABETIC: letters and spaces only. */
	public boolean isAlphabetic() {
		return isAlphabetic(true, true);
	}

	public boolean isAlphabeticLower() {
		return isAlphabetic(true, false);
	}

	public boolean isAlphabeticUpper() {
		return isAlphabetic(false, true);
	}

	private boolean isAlphabetic(boolean lower, boolean upper) {
		byte[] m = getMemory();
		for (int i = curOffset; i < curOffset + getLen(); i++) {
			int c = m[i];
			if (!(c == C_SPACE || lower && c >= 'a' && c <= 'z' || upper && c >= 'A' && c <= 'Z'))
				return false;
		}
		return true;
	}

	/** The LIKE condition: this item's text against the pattern p by rts.Like (flags of the compiler's LikeFlags). */
	public boolean isLike(CobolVar p, boolean caseInsensitive, int trimmed) {
		return com.veltera.rts.Like.match(toString(), p.toString(), caseInsensitive, trimmed);
	}

	// ---- compare ----------------------------------------------------------------------

	/** Compares two byte ranges, the shorter one as if padded with spaces. */
	public static int compareTo(byte[] m1, int o1, int l1, byte[] m2, int o2, int l2) {
		int n = Math.max(l1, l2);
		for (int i = 0; i < n; i++) {
			int a = i < l1 ? m1[o1 + i] & 0xFF : C_SPACE;
			int b = i < l2 ? m2[o2 + i] & 0xFF : C_SPACE;
			if (a != b)
				return a - b;
		}
		return 0;
	}

	public int compareTo(CobolVar o) {
		if (o.isAll() && !isAll())
			return -o.compareTo(this);
		if (o instanceof NumericVar && this instanceof NumericVar)
			return ((NumericVar) this).num().compareTo(((NumericVar) o).num());
		byte[] b = o.toAlnumBytes();
		byte[] a = toAlnumBytes();
		return compareTo(a, 0, a.length, b, 0, b.length);
	}

	public int compareTo(CobolNum num) {
		return numValue().compareTo(num);
	}

	public int compareTo(NumericVar other, int[] index) {
		return compareTo(other);
	}

	/** Compares through the collating table c (indexed by the unsigned byte). */
	public int compareTo(CobolVar o, int[] c) {
		if (c == null || o instanceof NumericVar && this instanceof NumericVar)
			return compareTo(o);
		if (o.isAll() && !isAll())
			return -o.compareTo(this, c);
		return compareTo(toAlnumBytes(), o.toAlnumBytes(), c);
	}

	/** a and b through the collating table c, the shorter one as if padded with spaces. */
	public static int compareTo(byte[] a, byte[] b, int[] c) {
		int n = Math.max(a.length, b.length);
		for (int i = 0; i < n; i++) {
			int x = c[i < a.length ? a[i] & 0xFF : C_SPACE];
			int y = c[i < b.length ? b[i] & 0xFF : C_SPACE];
			if (x != y)
				return x - y;
		}
		return 0;
	}

	public int compare(ICobolVar o) {
		return compareTo((CobolVar) o);
	}

	/** The bytes this item gives as the sending item of an alphanumeric move or compare. */
	byte[] toAlnumBytes() {
		return getBytes();
	}

	/** The bytes this item gives to a STRING or UNSTRING: for w 2 (national) its characters, two bytes each. */
	byte[] toStringBytes(int w) {
		if (w == 1)
			return toAlnumBytes();
		char[] c = toString().toCharArray();
		return PicN.charToByte(c, new byte[2 * c.length], 0, 2 * c.length);
	}

	// ---- tables and reference modification --------------------------------------------

	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public CobolVar intCopy() {
		try {
			return (CobolVar) clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e);
		}
	}

	public ICobolVar intICopy() {
		return intCopy();
	}

	/** Byte displacement of the element at the 1-based subscripts. */
	protected int getOffsetIncr(int[] idx) {
		int off = 0;
		for (int i = 0; i < idx.length; i++)
			off += (idx[i] - 1) * elementSize(i);
		return off;
	}

	protected int getOffsetIncr(int idx, int dim) {
		return (idx - 1) * elementSize(dim);
	}

	/** Size of the elements of level dim; 0 (OCCURS DYNAMIC) is the dynamic table's length. */
	private int elementSize(int dim) {
		if (dimensionsSize[dim] != 0)
			return dimensionsSize[dim];
		for (CobolVar p = this; p != null; p = p.parent)
			if (p.isDynamicTable)
				return p.len;
		return len;
	}

	/** Called when curOffset or the length changed: items keeping their end recompute it. */
	protected void updateEnd() {
	}

	public CobolVar intAt(int i) {
		CobolVar v = intCopy();
		v.curOffset += getOffsetIncr(i, 0);
		v.updateEnd();
		return v;
	}

	public CobolVar intAt(int[] i) {
		CobolVar v = intCopy();
		v.curOffset += getOffsetIncr(i);
		v.updateEnd();
		return v;
	}

	/** The table element at the 1-based subscript(s). */
	public CobolVar at(int i) {
		return intAt(i);
	}

	public CobolVar at(int[] i) {
		return intAt(i);
	}

	public CobolVar atNoClone(int[] i) {
		return intAt(i);
	}

	public CobolVar intIAt(int i) {
		return intAt(i);
	}

	public CobolVar intIAt(int[] i) {
		return intAt(i);
	}

	public ICobolVar intIAtNoClone(int[] i) {
		return intAt(i);
	}

	/** The item moved offset bytes further in memory. */
	public CobolVar intOffs(int offset) {
		CobolVar v = intCopy();
		v.curOffset += offset;
		v.updateEnd();
		return v;
	}

	public CobolVar offsNC(int offset) {
		return intOffsNC(offset);
	}

	public CobolVar atNC(int i) {
		return intAt(i);
	}

	public CobolVar atNC(int[] i) {
		return intAt(i);
	}

	/** INITIALIZE of a table element: its default value (zeros, spaces ...). */
	public void atDefaultInitialize(int i) {
		intAt(i).defaultInitialize();
	}

	public void atDefaultInitialize(int[] i) {
		intAt(i).defaultInitialize();
	}

	/** The item at offset bytes from the start of its record (an offset of OffsetHelper). */
	public CobolVar intOffsNC(int offset) {
		CobolVar r = this;
		while (r.parent != null)
			r = r.parent;
		return intOffs(r.curOffset + offset - curOffset);
	}

	public ICobolVar intIOffs(int offset) {
		return intOffs(offset);
	}

	/** Reference modification check: <= 0 when (begin:l) is out of an item of ilen bytes. */
	final int checkSubLen(int begin, int l, int ilen) {
		if (begin < 1 || begin > ilen || (l > 0 && begin + l - 1 > ilen) || l < 0)
			return 0;
		return 1;
	}

	/** Reference modification (begin:) as an alphanumeric item. */
	public PicX sub(int begin) {
		return sub(begin, getLen() - begin + 1);
	}

	/** Reference modification (begin:l) as an alphanumeric item sharing this memory. */
	public PicX sub(int begin, int l) {
		int ilen = getLen();
		if (checkSubLen(begin, l, ilen) <= 0) {
			switch (substringCheck) {
			case -1:
				Factory.log("CHECK SUBSTRING: detected index out of bound " +
						name + "(" + begin + ":" + l + ") [" + ilen + "]");
				break;
			case 1:
				throw new VelteraRuntimeException(1, name +
						"(" + begin + ":" + l + ") [" + ilen + "]");
			}
		}
		if (begin < 1)
			begin = 1;
		int ln;
		if (l <= 0)
			ln = substr0lenAll ? ilen - begin + 1 : 0;
		else
			ln = Math.max(0, Math.min(l, (Factory.substrUnbound ?
					getMemory().length - curOffset : ilen) - begin + 1));
		PicX px = new PicX(getMemory(), curOffset + begin - 1, ln, null, null, name,
				isDecPointComma, false);
		px.memory = memory;
		return px;
	}

	public ICobolVar intISub(int exp) {
		return sub(exp);
	}

	public ICobolVar intISub(int exp, int from) {
		return sub(from, exp);
	}

	public int[] getDimensions() {
		return dimensions;
	}

	public int getLastDimension() {
		return dimensions == null || dimensions.length == 0 ? 0 : dimensions[dimensions.length - 1];
	}

	public int getMaxDimension() {
		return getLastDimension();
	}

	public CobolVar getDependingOn() {
		return dependingOn;
	}

	public void setDepending(CobolVar dependingOn) {
		this.dependingOn = dependingOn;
		for (CobolVar p = parent; p != null; p = p.parent)
			p.hasOdo = true;
	}

	/** The item REDEFINES another one (it shares that one's memory). */
	public void setAsRedefines() {
		isRedefines = true;
	}

	/** Keeps value as the VALUE of the declaration and gives it to the item. */
	public void setInitialValue(CobolVar value) {
		initialValue = value;
		if (value != null)
			set(value);
	}

	/** The bytes the OCCURS DEPENDING ON tables inside this item leave out now. */
	public int getDependingDelta() {
		int d = 0;
		if (hasOdo)
			for (Enumeration e = children.elements(); e.hasMoreElements();)
				d += ((CobolVar) e.nextElement()).odoDelta();
		return d;
	}

	/** getDependingDelta, plus the elements this table leaves out when it is one. */
	private int odoDelta() {
		int d = getDependingDelta();
		if (dependingOn != null && dimensions != null && dimensions.length > 0) {
			int k = dimensions.length - 1;
			int n = Math.max(0, Math.min(dependingOn.toint(), dimensions[k]));
			d += (dimensions[k] - n) * dimensionsSize[k];
		}
		return d;
	}

	// ---- links and attributes ----------------------------------------------------------

	/**
	 * Makes this item, and the items inside it, look at var's memory (linkage items, BY
	 * REFERENCE arguments); null gives it memory of its own.
	 */
	public CobolVar link(CobolVar var) {
		if (var == null) {
			relink(new MemMan(new byte[getLen()]), -curOffset);
		} else {
			// an item declared without length takes the length of the one it is linked to
			if (len == 0)
				len = var.getLen();
			relink(var.memory, var.curOffset - curOffset);
		}
		return this;
	}

	private void relink(MemMan mem, int delta) {
		memory = mem;
		curOffset += delta;
		updateEnd();
		if (children != null)
			for (Enumeration e = children.elements(); e.hasMoreElements();)
				((CobolVar) e.nextElement()).relink(mem, delta);
	}

	public ICobolVar link(ICobolVar var) {
		return link((CobolVar) var);
	}

	/** link of an item or, from ALLOCATE, of the bytes a linkage item is given. */
	public CobolVar link(Object o) {
		if (o instanceof byte[]) {
			relink(new MemMan((byte[]) o), -curOffset);
			return this;
		}
		return link((CobolVar) o);
	}

	public CobolVar byRef() {
		byValue = false;
		return this;
	}

	public CobolVar byVal() {
		byValue = true;
		return this;
	}

	public ICobolVar setByVal(boolean byVal) {
		byValue = byVal;
		return this;
	}

	public boolean isByVal() {
		return byValue;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public boolean isAll() {
		return false;
	}

	public boolean isJustified() {
		return false;
	}

	public void setSqlBinary() {
		sqlBinary = true;
	}

	public boolean isSqlBinary() {
		return sqlBinary;
	}

	public boolean isDecimalPointComma() {
		return isDecPointComma;
	}

	public String getName() {
		return name;
	}

	public CobolVar getParent() {
		return parent;
	}

	public ICobolVar getIParent() {
		return parent;
	}

	public Enumeration getChildren() {
		return children == null ? Collections.emptyEnumeration() : children.elements();
	}

	/** The items redefining this one are not kept. */
	public Enumeration getRedefines() {
		return Collections.emptyEnumeration();
	}

	/** Type code: 0 alphanumeric/group, 1 numeric, 2 numeric edited, 3 alphanumeric edited. */
	public int getType() {
		return 0;
	}

	public Object getOId() {
		return oId;
	}

	public void setOId(Object o) {
		oId = o;
	}

	public CobolVar eval() {
		return this;
	}

	public ICobolVar ieval() {
		return this;
	}

	public boolean isInDynamicTable() {
		return inDynamic || isDynamicTable;
	}

	/**
	 * OCCURS DYNAMIC CAPACITY capacity: the count of elements is kept in capacity, at most
	 * upperLimit.
	 */
	public void setDynamic(CobolVar capacity, int upperLimit, boolean initialized) {
		isDynamicTable = true;
		dynCapacity = capacity;
		dynUpperLimit = upperLimit;
	}

	public void setDynamic(CobolVar capacity, int upperLimit, boolean initialized, CobolVar table) {
		setDynamic(capacity, upperLimit, initialized);
	}

	/** The item is inside an OCCURS DYNAMIC table. */
	public void setInDynamic() {
		inDynamic = true;
	}

	public void setInDynamic(CobolVar table) {
		setInDynamic();
	}

	public boolean isDynamicLength() {
		return false;
	}

	public boolean hasDynamicData() {
		return memory.isDynamic();
	}

	/**
	 * INITIALIZE this item: each elementary item under it (FILLER ones only with withFiller,
	 * redefining ones never) takes, by the first of cats that fits it, the value in vals (its
	 * VALUE where vals holds null, for ALL_TO_VALUE too) or its default (TO_DEFAULT); an item no
	 * category fits is left as it is. Without cats every item takes its default.
	 */
	public void initialize(int[] cats, ICobolVar[] vals, boolean withFiller) {
		if (children != null) {
			for (Enumeration e = children.elements(); e.hasMoreElements();) {
				CobolVar c = (CobolVar) e.nextElement();
				if (!c.isRedefines && (withFiller || c.name == null || !c.name.equalsIgnoreCase("FILLER")))
					c.initialize(cats, vals, withFiller);
			}
			return;
		}
		if (cats == null) {
			defaultInitialize();
			return;
		}
		int category = getCategory();
		for (int i = 0; i < cats.length; i++) {
			if (cats[i] == TO_DEFAULT) {
				defaultInitialize();
				return;
			}
			if (cats[i] == ALL_TO_VALUE || cats[i] == category) {
				CobolVar v = vals[i] != null ? (CobolVar) vals[i] : initialValue;
				if (v != null) {
					set(v);
					return;
				}
				if (cats[i] != ALL_TO_VALUE)
					return;
			}
		}
	}

	/** INITIALIZE category of the item. */
	protected int getCategory() {
		return ALPHANUMERIC;
	}

	public IXMLAttributes getIXMLAttributes() {
		return xml;
	}

	private XMLAttributes xml() {
		if (xml == null)
			xml = new XMLAttributes();
		return xml;
	}

	/** The item whose value is the XML element name (isFinal: a constant name). */
	public void setIdentifier(CobolVar identifier, boolean isFinal) {
		xml().identifierVar = identifier;
		xml.identifierFinal = isFinal;
	}

	public void setCount(CobolVar count) {
		xml().count = count;
	}

	public void setNamespace(CobolVar namespace, boolean isFinal) {
		xml().namespaceVar = namespace;
	}

	public void setAttribute(boolean b) {
		xml().attribute = b;
	}

	public void setProcessingInstruction(boolean b) {
		xml().processingInstruction = b;
	}

	public void setRaw(boolean b) {
		xml().raw = b;
	}

	public void setBase64Binary(boolean b) {
		xml().base64Binary = b;
	}

	public void setHexBinary(boolean b) {
		xml().hexBinary = b;
	}

	public void setBoolean(boolean b) {
		xml().bool = b;
	}

	public void setNullable(boolean b) {
		xml().nullable = b;
	}

	public void setCDATA(boolean b) {
		xml().cdata = b;
	}

	public boolean existsDynamicElement(int[] dimKey) {
		return false;
	}

	/** The count of elements of an OCCURS DYNAMIC table. */
	public int getDynamicCapacity(int[] numElementsKey) {
		return getDynamicCapacity(numElementsKey, false);
	}

	public int getDynamicCapacity(int[] numElementsKey, boolean exceedAllowed) {
		if (dynCapacity == null) {
			// without a capacity item: as many elements as the memory of the record holds
			if (!isDynamicTable)
				return 0;
			CobolVar r = parent != null ? parent : this;
			return (r.getLen() - (curOffset - r.curOffset)) / Math.max(len, 1);
		}
		int n = dynCapacity.toint();
		return exceedAllowed || dynUpperLimit <= 0 ? n : Math.min(n, dynUpperLimit);
	}

	public void dynSet(ICobolVar item) {
		set((CobolVar) item);
	}

	public ICobolVar xmlClone() {
		return intCopy();
	}
}
