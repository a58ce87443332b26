/*
 * Keeps a numeric field in packed decimal form: two digits per byte, most significant first, with
 * the last byte holding the units digit in its high nibble and a sign nibble in its low nibble.
 * The cached CobolNum is written to memory by updateMemory and read back by updateCache, using a
 * long for up to 18 digits and BigCobolDec beyond. The sign nibble is NEGATIVE for any negative
 * value, otherwise positive for signed and unsigned for unsigned fields, both fixed from the
 * option at construction. Reading treats only nibble 13 as negative.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.SignEncOpt;

/*
 9(n) PACKED-DECIMAL
 */
final public class Pic9Comp_3 extends NumericVar implements SignEncOpt {

    private static final long serialVersionUID = 123L;
    
    private final byte positive;
    private final byte unsigned;
    
    private static final byte UNSIGNED[] = {
    	(byte) 15,
    	12,
    };
    
    private static final byte POSITIVES[] = {
    	(byte) 15,
    	12,
    	12,
    	11,
    	12,
    };

    private static final byte NEGATIVE = (byte) 13;

    /**
     * Options 0, 1, 3 and 4 select the entry of the same index; 2 and every other option,
     * including 5, select entry 2.
     */
    private static byte getPositive(int compOption) {
    	switch (compOption) {
		case 0:
			return POSITIVES[0];
		case 1:
			return POSITIVES[1];
		case 3:
			return POSITIVES[3];
		case 4:
			return POSITIVES[4];
		default:
			return POSITIVES[2];
		}
    }
    
    /**
     * Only option 5 selects the second unsigned nibble.
     */
    private static byte getUnsigned(int compOption) {
    	switch (compOption) {
		case 5:
			return UNSIGNED[1];
		default:
			return UNSIGNED[0];
		}
    }

    public Pic9Comp_3(byte[] theValue, int offset, int intPart, int decPart, boolean isSigned, int[] occurs,
			int[] occursDepth, String name, int compOption, boolean hasExternal) {
		// Length is digits / 2 + 1 bytes: 5 digits fill 3 bytes exactly with the sign, while 4
		// digits also take 3 bytes and leave the first high nibble as padding.
		super(theValue, offset, intPart, decPart, isSigned, (intPart + decPart) / 2 + 1, occurs, occursDepth, name, hasExternal);
		positive = getPositive(compOption);
		unsigned = getUnsigned(compOption);
		if (theValue != null) {
			// load the cached value from the given memory
            updateCache(theValue, this.theValue);
		}
	}
    
    public Pic9Comp_3(CobolVar parent, int offset, int intPart, int decPart, boolean isSigned, int[] occurs,
			int[] occursDepth, String name, int compOption, boolean hasExternal) {
		super(parent, offset, intPart, decPart, isSigned, (intPart + decPart) / 2 + 1, occurs, occursDepth, name, hasExternal);
		positive = getPositive(compOption);
		unsigned = getUnsigned(compOption);
	}
    
    int getAlphaBuffSize() {
        return super.getAlphaBuffSize() + 1;
    }

    private void putBDToMem(byte[] mem, BigCobolDec bd) 
    {
        int i = end - 1;

        bd = new BigCobolDec(bd);
        // put the sign
        byte last;
        // A negative value gets the NEGATIVE nibble even in an unsigned field.
        if (bd.isNegative()) last = NEGATIVE;
        else if (signed) last = positive;
        else last = unsigned;

        byte b = bd.getDecDigit(0);
        bd.shift(-1);
        mem[i--] = (byte) ((b << 4) | last);

        for (; i >= curOffset;) {
            b = bd.getDecDigit(0);
            bd.shift(-1);
            byte hi = bd.getDecDigit(0);
            bd.shift(-1);
            mem[i--] = (byte) (b | (hi << 4));
        }
    }

    /**
     * Example, option 0, signed, 5 digits, value -12345: the last byte becomes 0x5D, then 0x34 and
     * 0x12 going left. Digits above the width are lost; for an even digit count the padding nibble
     * takes the next digit of np, 0 when the value fits.
     */
    private void putLongToMem(byte[] mem, long np) 
    {
        int i = end - 1;

        // put the sign
        byte last;
        if (np < 0) {
            last = NEGATIVE;
            np = -np;
        } else if (signed) last = positive;
        else last = unsigned;

        byte b = (byte) (np % 10);
        np /= 10;
        mem[i--] = (byte) ((b << 4) | last);

        for (; i >= curOffset;) {
            b = (byte) (np % 10);
            np /= 10;
            byte hi = (byte) (np % 10);
            np /= 10;
            mem[i--] = (byte) (b | (hi << 4));
        }
    }
    
    void updateMemory(byte[] mem, CobolNum n) {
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
        theValue.lnUnscValue = 0;
        byte[] memory = getMemory();
        Factory.myFill(memory, curOffset, end, (byte) 0);
        // Leaves all digits zero with only the sign nibble set in the last byte.
        if (signed) memory[end - 1] = positive;
        else memory[end - 1] = unsigned;
    }

    void updateCache(byte[] mem, CobolNum n) {
        if ((intLen + decLen) <= 18) {
            n.set(getLongFromMem(mem), decLen);
        } else {
            n.set(getBDFromMem(mem));
        }
    }

    /**
     * Reverses putLongToMem: the high nibble of the last byte is the units digit, then each
     * earlier byte adds its low and high nibble; 12 34 5D gives 12345, negated by the 13 nibble.
     * For an even digit count the padding nibble is added too, so it must be 0.
     */
    private long getLongFromMem(byte[] mem) {
        int i = end;
        long res = 0, pot = 1;
        boolean neg = myIsNegative();
        res += ((mem[--i] >> 4) & 0x0F) * pot;
        pot *= 10;
        while (--i >= curOffset) {
            res += (mem[i] & 0x0F) * pot;
            pot *= 10;
            res += ((mem[i] >> 4) & 0x0F) * pot;
            pot *= 10;
        }
        if (neg) {
            return -res;
        } else {
            return res;
        }
    }

    private BigCobolDec getBDFromMem(byte[] mem) {
        int i = end;
        boolean neg = myIsNegative();
        // Two spare slots beyond the digits; for an even digit count the padding nibble also lands
        // here.
        char[] cbuffer = new char[intLen + decLen + 2];
        int ofs = cbuffer.length;
        cbuffer[--ofs] = (char) ((mem[--i] >> 4) & 0x0F);
        while (--i >= curOffset) {
            cbuffer[--ofs] = (char) (mem[i] & 0x0F);
            cbuffer[--ofs] = (char) ((mem[i] >> 4) & 0x0F);
        }
        return getBD(cbuffer, ofs, neg, decLen);
    }

    public boolean isNumeric() {
        byte[] memory = getMemory();
        int len = intLen + decLen;
        // i counts digit positions; starting at -1 for an even count makes the padding nibble pass
        // the 0–9 check too. With 4 digits, byte 0 checks padding and digit 1, byte 1 digits 2 and
        // 3, byte 2 only digit 4.
        int i = (len % 2 == 0) ? -1 : 0, k = curOffset;
        for (; k < end && i < len; k++, i++) {
            byte b1 = (byte) ((memory[k] >> 4) & 0x0F);
            // check if it is correct
            if (b1 < 0 || b1 > 9) return false;
            i++;
            if (i < len) {
                byte b2 = (byte) (memory[k] & 0x0F);
                if (b2 < 0 || b2 > 9) return false;
            }
        }
        byte b3 = (byte) (memory[end - 1] & 0x0F);
        // The sign nibble must equal this field's positive, unsigned or NEGATIVE value.
        return ((b3 == positive) || (b3 == NEGATIVE) || (b3 == unsigned));
    }

    public boolean isNegative() {
        return isNumeric() && myIsNegative();
    }

    private boolean myIsNegative() {
        // Looks only at the sign nibble, so an unsigned field holding a negative value also reads
        // as negative.
        return ((getMemory()[end - 1] & 0x0F) == (byte) 13);
    }
}
