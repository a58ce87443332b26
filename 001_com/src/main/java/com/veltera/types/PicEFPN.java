/*
 * Floating-point field with a mantissa sign, intDigits integer digits, an optional point,
 * decDigits fraction digits, 'E', an exponent sign and two exponent digits, where each character
 * takes two bytes in memory. Because of this the constructor doubles the length and getLength
 * halves it. updateCache converts the bytes to chars with PicN.byteToChar and parses them, while
 * updateMemory and defaultInitialize build a char buffer and hand it to PicDisplayN.set. The set
 * methods only update theValue and call memory.setUnsync.
 */
package com.veltera.types;

import com.veltera.rts.IPicN;

public class PicEFPN extends NumericVar implements IPicN
{
	private static final long serialVersionUID = 123L;
	private final int intDigits;
	private final int decDigits;
	private final boolean mSignMinus;
	private final boolean eSignMinus;
	private final boolean decPointAssumed;

	public PicEFPN(byte[] mem, int offset, int nrIntDigits, int nrDecDigits,boolean mSignMinus,boolean eSignMinus,
		      int[] offsArray, int[] fragLenArray, String desc, boolean decPointAssumed) {
		super(mem, offset, -1, -7, true, (nrIntDigits+nrDecDigits+5+(decPointAssumed ? 0 :1))*2, offsArray, fragLenArray, desc, false);
		intDigits = nrIntDigits;
		decDigits = nrDecDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	public PicEFPN(CobolVar var, int offset, int nrIntDigits, int nrDecDigits,boolean mSignMinus,boolean eSignMinus,
		      int[] offsArray, int[] fragLenArray, String desc, boolean decPointAssumed) {
		super(var, offset, -1, -7, true, (nrIntDigits+nrDecDigits+5+(decPointAssumed ? 0 :1))*2, offsArray, fragLenArray, desc, false);
		 this.intDigits = nrIntDigits;
		 this.decDigits = nrDecDigits;
		 this.mSignMinus = mSignMinus;
		 this.eSignMinus = eSignMinus;
		 this.decPointAssumed = decPointAssumed;
	 }

	void updateCache(byte[] arr, CobolNum cn) {
		// Buffer index 0 is the mantissa sign and 1 to intDigits are the integer digits; the last
		// four are 'E', the exponent sign and two exponent digits.
		char[] buffer=PicN.byteToChar(arr, curOffset, end-curOffset);
		long lnValue = 0;
		int i =intDigits,esp=0,esp2=0;
		int j =0;
		while (i>=1)
		{
			// Subtracting 48 turns a '0' to '9' char into its digit value.
			lnValue+= (buffer[i] - 48) * CobolNum.fact[j];
			i--;
			j++;
		}
		long frac = 0;
		i=intDigits+1;
		if (!decPointAssumed)
			i++;
		j=0;
		esp=buffer.length-5;
		while (esp>=i)
		{
			frac+= (buffer[esp] - 48) * CobolNum.fact[j];
			esp--;
			j++;
		}
		// With intDigits 1 and decDigits 3, "-1.250E+03" gives 1.25; three multiplications give
		// 1250, and the leading '-' makes it -1250.
		double unscV=((double)lnValue)+((double)frac)/CobolNum.fact[decDigits];
		esp2=buffer[buffer.length-1] - 48 + (buffer[buffer.length-2] - 48)*10;
		if(buffer[buffer.length-3]=='-')
		{
			for (i=0;i<esp2;i++)
				unscV/=10;
		}
		else
		{
			for (i=0;i<esp2;i++)
				unscV*=10;
		}
		if(buffer[0]=='-')
			unscV=-unscV;
		theValue.set(unscV);
	}

	void updateMemory(byte[] arr,CobolNum cn) {
		// One char for every two bytes of the field.
		char[] buffer=new char[(end-curOffset)/2];
		double unscV=cn.doubleValue();
		if(unscV>=0)
		{
			if(mSignMinus)
				buffer[0]=' ';
			else
				buffer[0]='+';
		}
		else
			buffer[0]='-';
		buffer[buffer.length-4]='E';
		int i=0;
		long mult=CobolNum.fact[intDigits];
		int esp=0;
		if (unscV<0)
			unscV=-unscV;
		while (unscV>=mult)
		{
			unscV/=10;
			esp++;
		}
		// Brings the integer part to exactly intDigits digits. With intDigits 1, 0.0042 is
		// multiplied three times to 4.2 with esp -3 and written "+4.200E-03" when decDigits is 3.
		if (intDigits>0 && unscV!=0)
		{
			mult=CobolNum.fact[intDigits-1];
			// This is guarded by intDigits > 0 and a non-zero value; a zero value would otherwise loop forever.
			while(unscV<mult)
			{
				unscV*=10;
				esp--;
			}
		}
		long unscValue=(long)unscV;
		long frac=(long)((unscV-unscValue)*CobolNum.fact[decDigits]);
		if (!decPointAssumed)
		{
			buffer[intDigits+1]='.';
		}
		if (intDigits>0)
		{
			for(i=intDigits; i > 0; i--)
			{
				// An exponent above 99 writes 9s instead of digits, and the exponent is clamped to
				// 99 below.
				if (esp<=99)
				{
					buffer[i]=(char)((unscValue%10)+48);
					unscValue/=10;
				}
				else
					buffer[i]='9';
			}
		}
		if (!decPointAssumed)
			i=intDigits + 2;
		else
			i=intDigits + 1;
		// fractional digits are written right to left, ending before the exponent
		int pos=buffer.length-5;
		while (pos>=i)
		{
			if (esp<=99)
			{
				buffer[pos]=(char)((frac%10)+48);
				frac/=10;
			}
			else
				buffer[pos]='9';
			pos--;
		}
		if(esp<0)
		{
			esp=-esp;
			buffer[buffer.length-3]='-';
		}
		else
		{
			if (eSignMinus)
				buffer[buffer.length-3]=' ';
			else
				buffer[buffer.length-3]='+';
		}
		if(esp>99)
			esp=99;
		buffer[buffer.length-1]=(char)((esp%10)+48);
		buffer[buffer.length-2]=(char)(((esp/10)%10)+48);
		PicDisplayN.set(buffer,arr, curOffset);
	}
	
	
	void updateMemory(byte[] arr) {
		updateMemory(arr, num());
	}

	/**
	 * Builds, for example, "+0.000E+00" for one integer and three fraction digits and stores it
	 * through PicDisplayN.set. theValue is cleared directly, without setUnsync.
	 */
	public void defaultInitialize()
	{
		int i=0;
		char[] arr=new char[(end-curOffset)/2];
		theValue.lnUnscValue = 0;
		i=0;
		if(mSignMinus)
			arr[i]=' ';
		else
			arr[i]='+';
		i++;
		while (i<=intDigits)
		{
			arr[i]='0';
			i++;
		}
		if (!decPointAssumed)
			arr[i++]='.';
		while(i<arr.length-4)
		{
			arr[i]='0';
			i++;
		}
		arr[i++]='E';
		if(eSignMinus)
			arr[i]=' ';
		else
			arr[i]='+';
		arr[arr.length - 2]='0';
		arr[arr.length - 1]='0';
		PicDisplayN.set(arr,getMemory(), curOffset);
	}
	
	/**
	 * The value goes into theValue with no overflow check or size cut, and rie is not consulted;
	 * true is returned only for a final field.
	 */
	public boolean set(long lnValue,int scale, boolean rounded, boolean rie) {
		if (isFinal) return true;
		theValue.set(lnValue, scale);
		memory.setUnsync(this);
		return false;
	}

	public boolean set(CobolNum cn, boolean rounded,  boolean rie) {
		if (isFinal) return true;
		theValue.set(cn, rounded, false);
		memory.setUnsync(this);
		return false;
	}

	/**
	 * Converts the two-byte characters back into text.
	 */
	public String toString() {
		char[] res = PicN.byteToChar(getMemory(), curOffset,end-curOffset);
		return(new String(res));
	}

	/**
	 * Counts characters, not bytes: half of getLen, or 0 when the field has no memory.
	 */
	public int getLength()
	{
		if(getMemory() == null)
			return 0;
		else
			return getLen()/2;
	}
}
