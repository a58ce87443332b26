/*
 * Keeps a COBOL packed-decimal field with two digits per byte. The last byte holds the least
 * significant digit in its high nibble and a sign code in its low nibble. Values of up to 18
 * digits move through a long and larger ones through BigCobolDec, written and read from the last
 * byte toward curOffset. For non-negative values the sign code comes from signOpt, through
 * getPositive for signed fields or getUnsigned otherwise, and 13 marks a negative value.
 */
package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Memory;
import com.veltera.rts.SignEncOpt;
import com.veltera.types.CobolNum;

public final class Pic9Comp_3 extends NumericVar implements SignEncOpt  {
	private static final long serialVersionUID = 123L;
	private final byte positive;
	private final byte unsigned;

	private static final byte[] UNSIGNED = { 15,12};
	/**
	 * getPositive indexes this table by signOpt. Option 0 gives 15, options 1 and 4 give 12,
	 * option 3 gives 11, and any other option falls to index 2, which is 12.
	 */
	private static final byte[] POSITIVES = { 15,12,12,11,12};
	private static final byte  NEGATIVE = 13;

	private static byte getPositive(int signOpt) {
		switch (signOpt) {
		case 0	: return POSITIVES[0];
		case 1	: return POSITIVES[1];
		case 3	: return POSITIVES[3];
		case 4	: return POSITIVES[4];
		default:return POSITIVES[2];
		}
	}

	private static byte getUnsigned(int signOpt) {
		switch (signOpt) {						  
		case 5:return UNSIGNED[1];
		default			 :return UNSIGNED[0];
		}
	}

	public Pic9Comp_3(Memory mem, int offset,
			int intLen, int decLen, boolean signed,
			int[] dim,int[] dimOffs,String ename,int signOpt,boolean needsSync) {
		super(mem, offset, intLen, decLen, signed,
				/*len*/(intLen+decLen) / 2+1,
				dim,dimOffs,ename,needsSync);
		positive = getPositive(signOpt);
		unsigned = getUnsigned(signOpt);
		if (mem!=null) {
			updateCache(mem,theValue);
		}
	}

	public Pic9Comp_3(CobolVar alias,int offset,
			int intLen,int decLen,boolean signed,
			int[] dim,int[] dimOffs,String ename,int signOpt,boolean needsSync) {
		super(alias, offset, intLen,decLen, signed, 
				/*len*/(intLen+decLen) / 2+1,
				dim,dimOffs,ename,needsSync);
		positive = getPositive(signOpt);
		unsigned = getUnsigned(signOpt);
	}

	int getAlphaBuffSize() {
		return super.getAlphaBuffSize()+1;
	}

	private void putBDToMem(Memory mem,BigCobolDec abs) {
		byte d1	= 0;
		byte d2	= 0;
		int i	= end-1;
		byte signAndLSD;
		BigCobolDec v = new BigCobolDec(abs);
		if (v.isNegative()) {
			signAndLSD = NEGATIVE;
		} else {
			signAndLSD = signed ?  positive:unsigned;
		}
		d2 = v.getDecDigit(0); v.shift(-1);
		signAndLSD |= (d2<<4);			
		mem.put(i--,signAndLSD);
		while (i>=curOffset) {
			d1 = v.getDecDigit(0); v.shift(-1);
			d2 = v.getDecDigit(0); v.shift(-1);
			mem.put(i--,(byte)(d1| (d2<<4)));
		}
	}

	/**
	 * Example: a signed 3-digit field holding -123 gets 0x3D in its last byte (digit 3 over sign
	 * 13) and 0x12 in the byte before it.
	 */
	private void putLongToMem(Memory mem,long abs) {
		byte d1	= 0;
		byte d2	= 0;
		int i	= end-1;
		byte signAndLSD;
		long v = abs;
		if (v<0) {
			v = -v;
			signAndLSD = NEGATIVE;
		} else {
			signAndLSD = signed ? positive:unsigned;
		}
		d2 = (byte) (v%10); v/=10;
		signAndLSD |= (d2<<4);			
		mem.put(i--,signAndLSD);
		while (i>=curOffset) {
			d1 = (byte) (v%10); v/=10;
			d2 = (byte) (v%10); v/=10;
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
		if (signed)
			mem.put(end-1,positive);
		else
			mem.put(end-1,unsigned);
	}

	void updateCache(Memory mem,CobolNum num) {
		if ((intLen+decLen) <= 18) {
			num.set(getLongFromMem(mem),decLen);
		} else {
			num.set(getBDFromMem(mem));
		}
	}

	private long getLongFromMem(Memory mem) {
		long l 	= 0L;
		long mul= 1;
		boolean isNegative 	= myIsNegative();
		int i			= end;
		// The high nibble of the last byte is the units digit. The low nibble of that byte is the
		// sign, so the next step moves past it to the preceding byte.
		l = (mem.get(--i)>>4)&0xF; mul *= 10;
		--i;
		while (i>=curOffset) {
			l += (mem.get(i )&0xF)*mul; mul*=10;
			l += ((mem.get(i)>>4)&0xF)*mul; mul*=10;
			--i;
		}
		return  isNegative?-l:l;
	}

	private BigCobolDec getBDFromMem(Memory mem) {
		int i				= end;
		boolean isNegative 	= myIsNegative();
		int ndec = intLen+decLen;
		char b[] = new char[ndec+2];
		int offs  = b.length;
		b[--offs] = (char)((mem.get(--i)>>4)&0xF);
		--i;
		while (i>=curOffset) {
			b[--offs] = (char)(mem.get(i )&0xF);
			b[--offs] = (char)((mem.get(i)>>4)&0xF);
			--i;
		}
		return getBD(b, offs,  isNegative, decLen);
	}

	public boolean isNumeric() {
		Memory mem = getMemory();
		int ndigit 	= intLen+decLen;
		int i 		= curOffset;
		int count1	= (ndigit%2==0) ? -1 : 0;
		// count1 starts at -1 for an even digit count, so the leading padding nibble is not counted
		// and the scan stops after the last digit.
		for (;i<end&&count1<ndigit;i++){
			byte d1= (byte) ((mem.get(i) >> 4) & 0xF);
			if (d1<0||d1>9)
				return false;
			count1++;
			if (count1<ndigit) {
				byte d2 = (byte) (mem.get(i)&0xF);
				if (d2<0||d2>9){
					return false;
				}
				count1++;
			}
		}
		// The sign nibble is accepted if it equals the positive or the unsigned code for this
		// signOpt, or 13, whether or not the field is signed.
		byte signD = (byte) (mem.get(end-1) & 0xF);
		return (signD==positive || signD == NEGATIVE || signD==unsigned)
		? true : false;
	}

	public boolean isNegative() {
		return isNumeric() && myIsNegative();
	}
	/**
	 * Only the sign nibble is read, so the field counts as negative whenever that nibble is 13,
	 * regardless of the signed flag.
	 */
	private boolean myIsNegative() {
		return (getMemory().get(end-1) & 0xF) == NEGATIVE;
	}
}
