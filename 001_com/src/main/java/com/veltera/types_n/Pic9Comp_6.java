/*
 * Keeps an unsigned packed-decimal field with no sign nibble, two digits per byte, with the least
 * significant digit in the low nibble of the last byte. Up to 18 digits go through a long and
 * larger values through BigCobolDec, written and read from the last byte toward curOffset. With an
 * odd digit count, the high nibble of the first byte is padding, and the readers skip it.
 */
package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public final class Pic9Comp_6 extends NumericVar {
	private static final long serialVersionUID = 123L;
	public Pic9Comp_6(Memory mem, int offset,
			int intLen, int decLen,	
			int[] dim,int[] dimOffs,String ename,boolean needsSync) {
		super(mem, offset,  intLen, decLen, false,
				/*len*/(intLen+decLen + 1) / 2,
				dim,dimOffs,ename,needsSync);
		if (mem!=null) {
			updateCache(mem,theValue);
		}
	}
	public Pic9Comp_6(CobolVar alias,int offset,
			int intLen,int decLen,	 
			int[] dim,int[] dimOffs,String ename,boolean needsSync) {
		super(alias,offset,intLen,decLen,false,
				/*len*/(intLen+decLen + 1) / 2,
				dim,dimOffs,ename,needsSync);
	}

	int getAlphaBuffSize() {
		return super.getAlphaBuffSize()+1;
	}

	private void putBDToMem(Memory mem,BigCobolDec abs) {		
		byte d1	= 0;
		byte d2	= 0;
		int i	= end-1;
		BigCobolDec v = new BigCobolDec(abs);
		while (i>=curOffset) {
			d1 = v.getDecDigit(0); v.shift(-1);
			d2 = v.getDecDigit(0); v.shift(-1);
			mem.put(i--,(byte)(d1| (d2<<4)));
		}	
	}
	private void putLongToMem(Memory mem,long abs) {
		byte d1	= 0;
		byte d2	= 0;
		int i 	= end-1;
		// Only the magnitude is stored, so a negative value loses its sign. For example, 123 in a
		// 3-digit field becomes the bytes 0x01, 0x23.
		long v  = (abs<0L) ? -abs : abs;
		while (i>=curOffset) {
			d1 = (byte) (v%10); v/= 10;
			d2 = (byte) (v%10); v/= 10;
			mem.put(i--,(byte)(d1| (d2<<4)));
		}	
	}


	void updateMemory(Memory mem,CobolNum num) {
		if ((intLen+decLen) <= 18) {
			putLongToMem(mem,num.getUnscaledLong());
		} else {
			putBDToMem(mem,num.bigCobDecValue());
		}
	}

	void updateMemory(Memory mem) {
		if ((intLen+decLen) <= 18) {
			putLongToMem(mem,num().getUnscaledLong());
		} else {
			putBDToMem(mem,num().bigCobDecValue());
		}
	}

	public void defaultInitialize() {
		theValue.lnUnscValue = 0;
		Memory mem = getMemory();
		mem.fill(curOffset, end, (byte)0);
	}

	void updateCache(Memory mem,CobolNum num) {
		if ((intLen+decLen) <= 18) {
			num.set(getLongFromMem(mem),decLen);
		} else {
			num.set(getBDFromMem(mem));
		}
	}

	long getLongFromMem(Memory mem) {
		long l 	= 0L;
		long mul= 1;
		int i= end;
		// The loop stops before curOffset so the first byte can be read on its own below. That
		// byte's high nibble counts only when the digit count is even.
		while (--i>curOffset) {
			l += (mem.get(i)&0x0F)*mul; mul *=10;
			l += ((mem.get(i)>>4)&0xF)*mul; mul *= 10;
		}
		l += (mem.get(i)&0xF)*mul; mul *=10;
		if (((intLen+decLen) & 0x01) == 0) {
			l += ((mem.get(i)>>4)&0xF)*mul; mul *=10;
		}
		return l;
	}

	private BigCobolDec getBDFromMem(Memory mem) {
		int i= end;
		int ndec = intLen+decLen;
		char b[] = new char[ndec+2];
		int offs  = b.length;
		while (--i>curOffset) {
			b[--offs] = (char)(mem.get(i)&0x0F);
			b[--offs] = (char)((mem.get(i)>>4)&0xF);
		}
		b[--offs] = (char)(mem.get(i)&0x0F);
		if (((intLen+decLen) & 0x01) == 0) {
			b[--offs] = (char)((mem.get(i)>>4)&0xF);
		}
		return getBD(b, offs,  false, decLen);
	}

	public boolean isNumeric() {
		Memory mem = getMemory();
		for (int i=curOffset;i<end;i++){
			// Every nibble, the padding nibble included, must be at most 9.
			if (((mem.get(i) & 0x0F) >9) || (((mem.get(i)>>4)&0xF)>9))
				return false;  
		}
		return true;
	}

	public boolean isNegative() {
		return false;
	}
}
