/*
 * Keeps an unsigned numeric field in packed decimal form with no sign nibble: two digits per byte,
 * most significant first, in (digits + 1) / 2 bytes. With an odd digit count the first byte's high
 * nibble holds no digit; writes fill it with the next digit of the value, reads ignore it, yet
 * isNumeric still requires it to be 0–9. updateMemory and updateCache move the cached CobolNum to
 * and from memory with a long for up to 18 digits and BigCobolDec beyond, and negative values lose
 * their sign. main prints round trips and isNumeric results.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;

/*
 9(n) unsigned PACKED-DECIMAL (no sign nibble)
 */
final public class Pic9Comp_6 extends NumericVar {

    private static final long serialVersionUID = 123L;
    
    /**
     * Builds fields of one to five digits with every split between integer and decimal digits;
     * fields over the same array share its bytes, so setting one changes what the others read.
     * Each field is printed, set back from its own text and printed again, then a 6-digit field
     * gets single nibbles above 9 to show isNumeric.
     */
    public static void main(String[] args) {
    	byte[] b0={(byte) 0x91};
    	byte[] b1={(byte) 0x12};
    	byte[] b2={(byte) 0x91, (byte) 0x23};
    	byte[] b3={(byte) 0x12, (byte) 0x34};
    	byte[] b4={(byte) 0x91, (byte) 0x23, (byte) 0x45};
    	byte[] b5={(byte) 0x12, (byte) 0x34, (byte) 0x56};
    	Pic9Comp_6[] v={
    		new Pic9Comp_6(b0,0,1,0,null,null,"p1_0",false),
    		new Pic9Comp_6(b0,0,0,1,null,null,"p1_1",false),
    		new Pic9Comp_6(b1,0,2,0,null,null,"p2_0",false),
    		new Pic9Comp_6(b1,0,1,1,null,null,"p2_1",false),
    		new Pic9Comp_6(b1,0,0,2,null,null,"p2_2",false),
    		new Pic9Comp_6(b2,0,3,0,null,null,"p3_0",false),
    		new Pic9Comp_6(b2,0,2,1,null,null,"p3_1",false),
    		new Pic9Comp_6(b2,0,1,2,null,null,"p3_2",false),
    		new Pic9Comp_6(b2,0,0,3,null,null,"p3_3",false),
    		new Pic9Comp_6(b3,0,4,0,null,null,"p4_0",false),
    		new Pic9Comp_6(b3,0,3,1,null,null,"p4_1",false),
    		new Pic9Comp_6(b3,0,2,2,null,null,"p4_2",false),
    		new Pic9Comp_6(b3,0,1,3,null,null,"p4_3",false),
    		new Pic9Comp_6(b3,0,0,4,null,null,"p4_4",false),
    		new Pic9Comp_6(b4,0,5,0,null,null,"p5_0",false),
    		new Pic9Comp_6(b4,0,4,1,null,null,"p5_1",false),
    		new Pic9Comp_6(b4,0,3,2,null,null,"p5_2",false),
    		new Pic9Comp_6(b4,0,2,3,null,null,"p5_3",false),
    		new Pic9Comp_6(b4,0,1,4,null,null,"p5_4",false),
    		new Pic9Comp_6(b4,0,0,5,null,null,"p5_5",false),
    		};
    	
    	byte[] b="0.1".getBytes();
    	v[1].set(b,0,3,false);
    	System.out.println(v[1].name+" ["+1+"]=["+v[1].toString()+"]");
    	for (int i=0; i<v.length; i++) {
    		String s=v[i].toString();
    		v[i].set(s.getBytes(),0,s.length(),false);
    		System.out.println(v[i].name+" ["+i+"]=["+s+"]");
    		System.out.println(v[i].name+" ["+i+"]=["+v[i].toString()+"]");
    	}
    	Pic9Comp_6 p=new Pic9Comp_6(b5,0,6,0,null,null,"p6_0",false);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[0]=(byte) (0x1A);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[0]=(byte) (0xA2);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[0]=(byte) (0x12);
    	b5[1]=(byte) (0x1A);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[1]=(byte) (0xA2);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[1]=(byte) (0x12);
    	b5[2]=(byte) (0x1A);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[2]=(byte) (0xA2);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    	b5[2]=(byte) (0x12);
    	System.out.println(p.toString()+"; isNumeric="+p.isNumeric());
    }

    public Pic9Comp_6(byte[] theValue, int offset, int intPart, int decPart,
            int occurs[], int occursDepth[], String name, boolean hasExternal) {
        // 3 digits give 2 bytes with a spare first nibble; 4 digits give 2 fully used bytes.
        super(theValue, offset, intPart, decPart, false, 
            (intPart + decPart + 1) / 2, occurs, occursDepth, name, hasExternal);
        if (theValue != null) {
            // load the cached value from the given memory
            updateCache(theValue, this.theValue);
        }
    }
    
    public Pic9Comp_6(CobolVar parent, int offset, int intPart, int decPart,
            int occurs[], int occursDepth[], String name, boolean hasExternal) {
        super(parent, offset, intPart, decPart, false, 
            (intPart + decPart + 1) / 2, occurs, occursDepth, name, hasExternal);
    }
    
    int getAlphaBuffSize() {
        return super.getAlphaBuffSize() + 1;
    }

    private void putBDToMem(byte[] mem, BigCobolDec bd) 
    {
        int i = end - 1;

        bd = new BigCobolDec(bd);

        for (; i >= curOffset;) {
            byte b = bd.getDecDigit(0);
            bd.shift(-1);
            byte hi = bd.getDecDigit(0);
            bd.shift(-1);
            mem[i--] = (byte) (b | (hi << 4));
        }
    }

    private void putLongToMem(byte[] mem, long np) 
    {
        int i = end - 1;

        // Only the magnitude is kept, since no sign is stored.
        if (np<0) np=-np;

        // Example, 3 digits, value 123: the last byte gets 0x23, the first 0x01. Value 1234 writes
        // 0x12 0x34, and reading back ignores the spare nibble, giving 234.
        for (; i >= curOffset;) {
            byte b = (byte) (np % 10);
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
        // Clears the cached value and every byte; there is no sign to set.
        theValue.lnUnscValue = 0;
        byte[] memory = getMemory();
        Factory.myFill(memory, curOffset, end, (byte) 0);
    }

    void updateCache(byte[] mem, CobolNum n) {
        if ((intLen + decLen) <= 18) {
            n.set(getLongFromMem(mem), decLen);
        } else {
            n.set(getBDFromMem(mem));
        }
    }

    /**
     * Bytes after the first add low then high nibble with rising powers of ten; the first byte
     * adds its low nibble and, only for an even digit count, its high nibble. 0x01 0x23 with 3
     * digits gives 3 + 20 + 100 = 123.
     */
    long getLongFromMem(byte[] mem) {
        int i = end;
        long res = 0, pot = 1;
        while (--i > curOffset) {
            res+=(mem[i]&0x0F)*pot;
            pot*=10;
            res+=((mem[i]>>4)&0x0F)*pot;
            pot*=10;
        }
        // the first byte holds a high digit only for an even number of digits
        res+=(mem[i]&0x0F)*pot;
        pot*=10;
        if (((intLen+decLen) & 1) == 0)
            res+=((mem[i]>>4)&0x0F)*pot;
        return res;
    }

    private BigCobolDec getBDFromMem(byte[] mem) {
        int i = end;
        // Same nibble order as getLongFromMem, filled from the buffer's right end; the sign passed
        // to getBD is always false.
        char[] cbuffer = new char[intLen + decLen + 2];
        int ofs = cbuffer.length;
        while (--i > curOffset) {
            cbuffer[--ofs] = (char) (mem[i] & 0x0F);
            cbuffer[--ofs] = (char) ((mem[i] >> 4) & 0x0F);
        }
        cbuffer[--ofs] = (char) (mem[i] & 0x0F);
        if (((intLen + decLen) & 1) == 0)
            cbuffer[--ofs] = (char) ((mem[i] >> 4) & 0x0F);
        return getBD(cbuffer, ofs, false, decLen);
    }

    /**
     * A nibble above 9 anywhere, including the spare one, makes the field non-numeric.
     */
    public boolean isNumeric() {
        byte[] memory = getMemory();
        int i = curOffset;
        while (i < end) {
            if ((memory[i] & 0x0F) > 9 || ((memory[i] >> 4) & 0x0F) > 9)
                return false;
            i++;
        }
        return true;
    }
    
    public boolean isNegative() {
        // No sign is stored, so no value reads as negative.
        return false;
    }
}
