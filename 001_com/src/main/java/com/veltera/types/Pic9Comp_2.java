/*
 * Keeps a numeric field as one byte per decimal digit, each byte holding the digit value 0–9 with
 * the most significant digit first, followed by one sign byte when the field is signed. Writes go
 * from the cached CobolNum of the NumericVar base into memory through updateMemory, and reads go
 * the other way through updateCache. Both use a long for up to 18 digits and BigCobolDec beyond
 * that. isNumeric accepts only this field's POSITIVE or NEGATIVE as sign byte, so writer and
 * reader must use the same option.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.SignEncOpt;

/**
 * 9(n) COMP-2: one decimal digit per byte, with a trailing sign byte when signed
 */
final public class Pic9Comp_2 extends NumericVar implements SignEncOpt {
    private static final long serialVersionUID = 123L;
    /**
     * Any nonzero option switches the positive sign byte from 11 to 12.
     */
    int compOption = 0;
    byte POSITIVE = 11, NEGATIVE = 13;

    public Pic9Comp_2(byte[] theValue, int offset, int intPart, int decPart,
            boolean isSigned, int occurs[], int occursDepth[], String name, int option, boolean hasExternal) {
        // Storage is one byte per digit plus one sign byte when signed, e.g. a signed field of 3
        // integer and 2 decimal digits takes 6 bytes.
        super(theValue, offset, intPart, decPart, isSigned, 
                intPart + decPart + (isSigned ? 1 : 0), occurs, occursDepth, name, hasExternal);
        compOption = option;
        if (compOption != 0) {
        	POSITIVE = 12;
        }
        if (theValue != null) {
            // load the cached value from the given memory
            updateCache(theValue, this.theValue);
        }
    }
    
    public Pic9Comp_2(CobolVar parent, int offset, int intPart, int decPart,
            boolean isSigned, int occurs[], int occursDepth[], String name, int option, boolean hasExternal) {
        super(parent, offset, intPart, decPart, isSigned, 
        		intPart + decPart + (isSigned ? 1 : 0), occurs, occursDepth, name, hasExternal);
        compOption = option;
        if (compOption != 0) {
        	POSITIVE = 12;
        }
    }
    
    
    private void putBDToMem(byte[] mem, BigCobolDec bd) {
        bd = new BigCobolDec(bd);
        int i = end - 1;
        if (signed) {
            if (bd.isNegative()) {
                mem[i--] = NEGATIVE;
            } else {
                mem[i--] = POSITIVE;
            }
        }
        // Takes one digit per step with getDecDigit(0) and shift(-1), working from the end of the
        // field towards curOffset as putLongToMem does.
        for (; i >= curOffset;) {
            byte b = bd.getDecDigit(0);
            bd.shift(-1);
            mem[i--] = b;
        }
    }

    private void putLongToMem(byte[] mem, long np) {
        // np is the unscaled value. Example: signed, 3 integer and 1 decimal digit, value -12.5
        // gives np -125, so the bytes become 0 1 2 5 13. Digits above the field width are lost, so
        // 12345 in a 3-digit field leaves 345.
        int i = end - 1;
        if (signed) {
            if (np < 0) {
                np = -np;
                mem[i--] = NEGATIVE;
            } else {
                mem[i--] = POSITIVE;
            }
        }
        for (; i >= curOffset;) {
            byte b = (byte) (np % 10);
            np /= 10;
            mem[i--] = b;
        }
    }
    
    void updateMemory(byte[] mem, CobolNum n) {
        // Up to 18 decimal digits always fit in a long; wider fields need BigCobolDec.
        if ((intLen + decLen) <= 18) {
            putLongToMem(mem, n.getUnscaledLong());
        } else {
            putBDToMem(mem,n.bigCobDecValue());
        }
    }

    void updateMemory(byte[] mem) {
        if ((intLen + decLen) <= 18) {
            putLongToMem(mem, num().getUnscaledLong());
        } else {
            putBDToMem(mem,num().bigCobDecValue());
        }
    }

    public void defaultInitialize() {        
        // Clears both the cached unscaled value and every byte so cache and memory agree on zero.
        theValue.lnUnscValue = 0;
        byte[] memory = getMemory();
        Factory.myFill(memory, curOffset, end, (byte) 0);
        if (signed) memory[end - 1] = POSITIVE;
    }

    /**
     * Parses digit characters with an optional leading C_MINUS and at most one C_POINT, aligned on
     * the point. Example: 3 integer and 2 decimal digits, text -12.5: start 1, j 3, writing begins
     * one byte in, giving 0 1 2 5 0 and NEGATIVE.
     */
    private void setByteArray(byte[] val, int size, byte[] mem) {
        int start = 0;
        boolean negative = false;
        int j;
        if (val[0] == C_MINUS) {
            negative = true;
            start++;
            // An unsigned field ignores the minus and stores the magnitude.
            if (!signed)
                negative = false;
        }
        // position of the decimal point, or size when there is none
        for (j = 0; j < size && val[j] != C_POINT; j++) {
        }

        int k = j - start;
        // k is the count of leading zero bytes; when negative, start skips the excess high-order
        // digits, e.g. 12345 into 3 integer digits keeps 345.
        k = intLen - k;
        int destOffset;
        if (k < 0)
            destOffset = curOffset;
        else
            destOffset = curOffset + k;
        if (k < 0)
            start -= k;

        // Clearing first leaves zeros wherever the text does not reach.
        for (int i = curOffset; i < end; i++)
            mem[i] = 0;

        // Stops at end, so extra decimal digits are dropped; the point itself is skipped.
        for (int i = start; i < size && destOffset < end; i++) {
            if (i == j)
                continue;
            mem[destOffset++] = (byte) (val[i] - C_0);
        }

        if (signed) {
            if (negative)
                mem[end - 1] = NEGATIVE;
            else
                mem[end - 1] = POSITIVE;
        }
    }
    
    void updateCache(byte[] mem, CobolNum n) {
        if ((intLen + decLen) <= 18) {
            n.set(getLongFromMem(mem), decLen);
        } else {
            n.set(getBDFromMem(mem));
        }
    }

    /**
     * Sums digit bytes from the right with rising powers of ten, skipping the sign byte; 0 1 2 5
     * 13 gives 125, negated to -125, which updateCache scales by decLen to -12.5.
     */
    private long getLongFromMem(byte[] mem) {
        long res = 0, pot = 1;
        int i = end - 1;
        boolean neg = myIsNegative();
        if (signed)
            i--;
        for (; i >= curOffset;) {
            res += mem[i--] * pot;
            pot *= 10;
        }
        if (neg) {
            return -res;
        } else {
            return res;
        }
    }

    private BigCobolDec getBDFromMem(byte[] mem) {
        int i = end - 1;
        boolean neg = myIsNegative();
        // Digit values, not characters, fill the right end of the buffer; ofs ends at the first
        // digit.
        char[] cbuffer = new char[intLen + decLen + 2];
        int ofs = cbuffer.length;
        if (signed)
            i--;
        for (; i >= curOffset;) {
            cbuffer[--ofs] = (char) mem[i--];
        }
        return getBD(cbuffer, ofs, neg, decLen);
    }
    
    public boolean isNumeric() {
        byte[] memory = getMemory();
        int tend = end - (signed ? 1 : 0);
        for (int i = curOffset; i < tend; i++) {
            if (memory[i] < 0 || memory[i] > 9) return false;
        }
        // A sign byte written under a different option fails this check.
        if (signed && memory[end-1] != POSITIVE && memory[end - 1] != NEGATIVE) {
        	return false;
        }
        return true;
    }

    public boolean isNegative() {
        return isNumeric() && myIsNegative();
    }

    private boolean myIsNegative() {
        // Unsigned fields never read as negative; a signed field does only for the exact NEGATIVE
        // byte.
        return signed && (getMemory()[end-1] == NEGATIVE);
    }
}
