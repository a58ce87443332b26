package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

/*
 9(n) COMP-9, ordered packed decimal: the size of PACKED-DECIMAL (n/2+1 bytes), the sign in the
 first half-byte and the digits after it, so that the bytes of two items compare as their values:
 a negative value has sign 0 and its digits as nines' complement, a positive one sign C
 (F when unsigned).
 */
final public class Pic9Comp_9 extends NumericVar {

    private static final long serialVersionUID = 123L;

    private static final int NEGATIVE = 0x0;
    private static final int POSITIVE = 0xC;
    private static final int UNSIGNED = 0xF;

    public Pic9Comp_9(Memory theValue, int offset, int intPart, int decPart, boolean isSigned, int[] occurs,
			int[] occursDepth, String name, boolean needsSync) {
		super(theValue, offset, intPart, decPart, isSigned, (intPart + decPart) / 2 + 1, occurs, occursDepth, name, needsSync);
		if (theValue != null) {
			// load the cached value from the given memory
            updateCache(theValue, this.theValue);
		}
	}

    public Pic9Comp_9(CobolVar parent, int offset, int intPart, int decPart, boolean isSigned, int[] occurs,
			int[] occursDepth, String name, boolean needsSync) {
		super(parent, offset, intPart, decPart, isSigned, (intPart + decPart) / 2 + 1, occurs, occursDepth, name, needsSync);
	}

    int getAlphaBuffSize() {
        return super.getAlphaBuffSize() + 1;
    }

    /** Half-byte k of the item (0 is the sign). */
    private static int nibble(Memory mem, int start, int k) {
        int b = mem.get(start + k / 2);
        return (k & 1) == 0 ? (b >> 4) & 0x0F : b & 0x0F;
    }

    private static void putNibble(Memory mem, int start, int k, int v) {
        int i = start + k / 2;
        if ((k & 1) == 0)
            mem.put(i, (byte) ((mem.get(i) & 0x0F) | (v << 4)));
        else
            mem.put(i, (byte) ((mem.get(i) & 0xF0) | v));
    }

    /** Writes the digits (the last one first) and the sign. */
    private void putDigits(Memory mem, char[] digits, boolean neg) {
        int nibbles = (end - curOffset) * 2;
        putNibble(mem, curOffset, 0, neg ? NEGATIVE : signed ? POSITIVE : UNSIGNED);
        for (int k = nibbles - 1, d = 0; k > 0; k--, d++) {
            int v = d < digits.length ? digits[d] : 0;
            putNibble(mem, curOffset, k, neg ? 9 - v : v);
        }
    }

    void updateMemory(Memory mem, CobolNum n) {
        put(mem, n.bigCobDecValue());
    }

    void updateMemory(Memory mem) {
        put(mem, num().bigCobDecValue());
    }

    private void put(Memory mem, BigCobolDec bd) {
        bd = new BigCobolDec(bd);
        boolean neg = bd.isNegative() && signed;
        char[] digits = new char[(end - curOffset) * 2];
        for (int d = 0; d < digits.length; d++) {
            digits[d] = (char) bd.getDecDigit(0);
            bd.shift(-1);
        }
        putDigits(mem, digits, neg);
    }

    public void defaultInitialize() {
        theValue.lnUnscValue = 0;
        Memory memory = getMemory();
        memory.fill(curOffset, end, (byte) 0);
        putDigits(memory, new char[0], false);
    }

    void updateCache(Memory mem, CobolNum n) {
        boolean neg = myIsNegative(mem);
        int nibbles = (end - curOffset) * 2;
        char[] cbuffer = new char[nibbles + 1];
        int ofs = cbuffer.length;
        for (int k = nibbles - 1; k > 0; k--) {
            int v = nibble(mem, curOffset, k);
            cbuffer[--ofs] = (char) (neg ? 9 - v : v);
        }
        n.set(getBD(cbuffer, ofs, neg, decLen));
    }

    public boolean isNumeric() {
        Memory memory = getMemory();
        int s = nibble(memory, curOffset, 0);
        if (s != NEGATIVE && s != POSITIVE && s != UNSIGNED)
            return false;
        for (int k = (end - curOffset) * 2 - 1; k > 0; k--)
            if (nibble(memory, curOffset, k) > 9)
                return false;
        return true;
    }

    public boolean isNegative() {
        return isNumeric() && myIsNegative(getMemory());
    }

    private boolean myIsNegative(Memory mem) {
        return nibble(mem, curOffset, 0) == NEGATIVE;
    }
}
