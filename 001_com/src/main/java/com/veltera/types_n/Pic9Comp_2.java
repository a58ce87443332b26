/*
 * Keeps a COBOL numeric field as one byte per decimal digit, each byte holding the digit value 0
 * to 9, followed by a trailing sign byte when the field is signed. Writes go through updateMemory
 * and reads through updateCache. Both use a long for up to 18 digits and BigCobolDec above that,
 * and both walk from the last byte toward curOffset. A negative sign byte is 0x0d, a positive one
 * 0x0b, or 0x0c when compOption is nonzero.
 */
package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Memory;
import com.veltera.rts.SignEncOpt;
import com.veltera.types.CobolNum;

public final class Pic9Comp_2 extends NumericVar implements SignEncOpt {
	private static final long serialVersionUID = 123L;
	int compOption = 0;
	/**
	 * These are instance fields rather than constants because the constructors change POSITIVE to
	 * 0x0c when compOption is nonzero. isNumeric then accepts only that value as positive.
	 */
	byte POSITIVE = 0x0b;
	byte NEGATIVE = 0x0d;

	public Pic9Comp_2(Memory mem, int offset,
			int intLen, int decLen, boolean signed,
			int[] dim,int[] dimOffs,String ename, int compOption,boolean needsSync) {
		// The length adds one byte for the sign, so a signed field with 3 integer and 2 decimal
		// digits takes 6 bytes, with the sign at end-1.
		super(mem, offset, intLen, decLen, signed, 
				/*len*/intLen+decLen+(signed?1:0),
				dim,dimOffs,ename,needsSync);
		this.compOption= compOption;
		if(compOption != 0) {
			POSITIVE = 0x0c;
		}
		if (mem!=null) {
			updateCache(mem,theValue);
		}
	}

	public Pic9Comp_2(CobolVar alias, int offset,
			int intLen, int decLen, boolean signed, 
			int[] dim,int[] dimOffs,String ename, int compOption,boolean needsSync) {
		super(alias, offset, intLen, decLen, signed, 
				/*len*/intLen+decLen+(signed?1:0),
				dim,dimOffs,ename,needsSync);
		this.compOption= compOption;
		if(compOption != 0) {
			POSITIVE = 0x0c;
		}
	}
	private void putBDToMem(Memory mem,BigCobolDec abs) {
		byte d 	= 0;
		int i 	= end-1;
		BigCobolDec v = new BigCobolDec(abs);
		if (signed) {
			if (v.isNegative()) {
				mem.put(i--,NEGATIVE);
			} else {
				mem.put(i--,POSITIVE);
			}
		}
		while (i>=curOffset) {
			d = v.getDecDigit(0); v.shift(-1);
			mem.put(i--,d);
		}
	}

	/**
	 * Example: a signed 3-digit field holding -42 is written right to left as sign 0x0d, then 2, 4
	 * and 0, giving the bytes 0, 4, 2, 0x0d. Positions left over once v reaches zero get 0.
	 */
	private void putLongToMem(Memory mem,long abs) {
		byte d 	= 0;
		int i  	= end-1;
		long v 	= abs;
		if (signed) {
			if (v<0) {
				v = -v;
				mem.put(i--,NEGATIVE);
			} else {
				mem.put(i--,POSITIVE);
			}
		}
		while (i>=curOffset) {
			d = (byte) (v%10); v/=10;
			mem.put(i--,d);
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
		if (signed) {
			mem.put(end-1,POSITIVE);
		}
	}

	// Stores a digit string (optional leading '-' and decimal point) aligned on the decimal point.
	private void setByteArray (byte[] bytesArray,int offs,Memory mem) {
		int i,j,jMax,k;
		boolean isNegative = false;
		j = 0;
		if (bytesArray[0]==C_MINUS) {
			isNegative = signed;
			j++;
		}
		for (i=0;i<offs;i++) {
			if (bytesArray[i] == C_POINT) {
				break;
			}
		}

		// jMax counts the zero positions that come before the integer digits. For "-12.5" into a
		// 3.2 field, i=3 and j=1, so jMax=1, and digits 1, 2, 5 land at curOffset+1 to
		// curOffset+3. Memory then reads 0, 1, 2, 5, 0 plus the sign byte. A negative jMax skips
		// that many high-order input digits.
		jMax = intLen - (i-j);
		k = jMax<0?curOffset:curOffset+jMax;

		if (jMax<0) {
			j -= jMax;
		}

		for (int m = curOffset;m<end;m++) {			
			mem.put(m,(byte)0);
		}

		for (;j<offs && k<end;j++){
			if (j==i) {
				continue;
			}
			mem.put(k++,(byte)(bytesArray[j]- C_0));
		}

		if (signed) {
			if (isNegative) {
				mem.put(end-1,NEGATIVE);
			} else {
				mem.put(end-1,POSITIVE);
			}
		}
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
		int i				= end-1;
		if (signed) {
			--i;
		}
		while (i>=curOffset) {
			l += mem.get(i)*mul;
			mul *= 10;
			i--;
		}
		return isNegative?-l:l;
	}
	
	private BigCobolDec getBDFromMem(Memory mem) {
		int i				= end-1;
		boolean isNegative 	= myIsNegative();
		char b[] = new char[intLen+decLen+2];
		int j  = b.length;
		if (signed) {
			--i;
		}
		while (i>=curOffset) {
			b[--j] = (char) mem.get(i--);
		}
		return getBD(b,j,isNegative,decLen);
	}

	public boolean isNumeric() {
		Memory mem = getMemory();
		int nOfs = end-(signed?2:1);
		for (int i=curOffset ; i<=nOfs; i++){
			byte t= mem.get(i);
			if (t<0||t>9) {
				return false;
			}
		}
		if (signed) {
			if (mem.get(end-1)!=POSITIVE && mem.get(end-1)!=NEGATIVE) {
				return false;
			}
		}
		return true;
	}

	public boolean isNegative() {
		return isNumeric() && myIsNegative();
	}
	private boolean myIsNegative() {
		return signed && getMemory().get(end-1)==NEGATIVE;
	}
}
