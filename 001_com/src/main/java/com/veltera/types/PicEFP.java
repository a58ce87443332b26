/*
 * Floating-point display field laid out as a mantissa sign, intDigits integer digits, an optional
 * point, decDigits fraction digits, 'E', an exponent sign and two exponent digits. The last five
 * single bytes account for the fixed 5 in the constructor length. updateCache parses those bytes
 * into a double for theValue, and updateMemory normalizes theValue back into the layout. The set
 * methods only update theValue and call memory.setUnsync, while defaultInitialize writes a zero
 * pattern straight to memory.
 */
package com.veltera.types;

public class PicEFP extends NumericVar 
{
	private static final long serialVersionUID = 123L;
	private final int intDigits;
	private final int decDigits;
	private final boolean mSignMinus;
	private final boolean eSignMinus;
	private final boolean decPointAssumed;

	public PicEFP(byte[] mem, int offset, int nrIntDigits, int nrDecDigits,boolean mSignMinus,boolean eSignMinus,
		      int[] offsArray, int[] fragLenArray, String desc, boolean decPointAssumed) {
		super(mem, offset, -1, -7, true, nrIntDigits+nrDecDigits+5+(decPointAssumed ? 0 :1), offsArray, fragLenArray, desc, false);
		intDigits = nrIntDigits;
		decDigits = nrDecDigits;
		this.mSignMinus = mSignMinus;
		this.eSignMinus = eSignMinus;
		this.decPointAssumed = decPointAssumed;
	}

	public PicEFP(CobolVar var, int offset, int nrIntDigits, int nrDecDigits,boolean mSignMinus,boolean eSignMinus,
		      int[] offsArray, int[] fragLenArray, String desc, boolean decPointAssumed) {
		super(var, offset, -1, -7, true, nrIntDigits+nrDecDigits+5+(decPointAssumed ? 0 :1), offsArray, fragLenArray, desc, false);
		 this.intDigits = nrIntDigits;
		 this.decDigits = nrDecDigits;
		 this.mSignMinus = mSignMinus;
		 this.eSignMinus = eSignMinus;
		 this.decPointAssumed = decPointAssumed;
	 }

	void updateCache(byte[] arr, CobolNum cn) {
		long lnValue = 0;
		// Integer digits are read right to left, from curOffset+intDigits down to curOffset+1,
		// using each byte's low nibble.
		int j =0, i= curOffset+intDigits,esp=0,esp2=0;
		while (i>=curOffset+1)
		{
			lnValue+= (arr[i] & 0x0f) * CobolNum.fact[j];
			i--;
			j++;
		}
		long frac = 0;
		i=curOffset+intDigits+1;
		if (!decPointAssumed)
			i++;
		j=0;
		// end-5 is the last fraction digit, just before 'E', the exponent sign and the two
		// exponent digits.
		esp=end-5;
		while (esp>=i)
		{
			frac+= (arr[esp] & 0x0f) * CobolNum.fact[j];
			esp--;
			j++;
		}
		// With intDigits 2 and decDigits 2, "+12.34E-02" gives 12.34, and the minus exponent then
		// divides twice to 0.1234.
		double unscV=((double)lnValue)+((double)frac)/CobolNum.fact[decDigits];
		esp2=(arr[end-1]&0x0f)+((arr[end-2]&0x0f)*10);
		if(arr[end-3]==C_MINUS)
		{
			for (i=0;i<esp2;i++)
				unscV/=10;
		}
		else
		{
			for (i=0;i<esp2;i++)
				unscV*=10;
		}
		if(arr[curOffset]==C_MINUS)
			unscV=-unscV;
		theValue.set(unscV);
	}

	/**
	 * Divides until the value is below 10^intDigits, then multiplies until it reaches
	 * 10^(intDigits-1), counting esp. For example, intDigits 2 and decDigits 2 turn 1234.5 into
	 * 12.345 with esp 2, written "+12.34E+02". Fraction digits are truncated, not rounded.
	 */
	void updateMemory(byte[] arr,CobolNum cn) {
		double unscV=cn.doubleValue();
		if(unscV>=0)
		{
			if(mSignMinus)
				arr[curOffset]=C_SPACE;
			else
				arr[curOffset]=C_PLUS;
		}
		else
			arr[curOffset]=C_MINUS;
		arr[end-4]=C_E;
		if (!decPointAssumed)
			arr[curOffset+1+intDigits]=C_POINT;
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
		if (intDigits>0)
		{
			mult=CobolNum.fact[intDigits-1];
			// This only runs for intDigits > 0, which keeps the loop on a nonzero lower bound; a
			// zero value is skipped, since it could never reach that bound.
			while(unscV>0 && unscV<mult)
			{
				unscV*=10;
				esp--;
			}
		}
		long unscValue=(long)unscV;
		long frac=(long)((unscV-unscValue)*CobolNum.fact[decDigits]);
		if (intDigits>0)
		{
			for(i=curOffset+intDigits; i > curOffset; i--)
			{
				// An exponent above 99 fills the mantissa digits with 9s, and the exponent itself
				// is clamped to 99 further down.
				if (esp<=99)
				{
					setByte(arr,i,(int)(unscValue%10));
					unscValue/=10;
				}
				else
					setByte(arr,i,9);
			}
		}
		if (!decPointAssumed)
			i=curOffset+intDigits + 2;
		else
			i=curOffset+intDigits + 1;
		// fractional digits are written right to left, ending before the exponent
		int pos=end-5;
		while (pos>=i)
		{
			if (esp<=99)
			{
				setByte(arr,pos,(int)(frac%10));
				frac/=10;
			}
			else
				setByte(arr,pos,9);
			pos--;
		}
		if(esp<0)
		{
			esp=-esp;
			arr[end-3]=C_MINUS;
		}
		else
		{
			if (eSignMinus)
				arr[end-3]=C_SPACE;
			else
				arr[end-3]=C_PLUS;
		}
		if(esp>99)
			esp=99;
		setByte(arr,end-1,esp%10);
		setByte(arr,end-2,(esp/10)%10);
	}
	
	/**
	 * Writes one display digit; a value outside 0 to 9 leaves the byte unchanged.
	 */
	private void setByte(byte[] arr,int pos,int value)
	{
		switch(value)
		{
			case 0:
				arr[pos]=C_0;
				break;
			case 1:
				arr[pos]=C_1;
				break;
			case 2:
				arr[pos]=C_2;
				break;
			case 3:
				arr[pos]=C_3;
				break;
			case 4:
				arr[pos]=C_4;
				break;
			case 5:
				arr[pos]=C_5;
				break;
			case 6:
				arr[pos]=C_6;
				break;
			case 7:
				arr[pos]=C_7;
				break;
			case 8:
				arr[pos]=C_8;
				break;
			case 9:
				arr[pos]=C_9;
				break;
		}
	}
	
	void updateMemory(byte[] arr) {
		updateMemory(arr, num());
	}

	/**
	 * Writes, for example, "+00.00E+00" for two integer and two fraction digits, with a space sign
	 * when mSignMinus is set. theValue is cleared directly, without setUnsync.
	 */
	public void defaultInitialize()
	{
		int i=0;
		theValue.lnUnscValue = 0;
		byte[] arr=getMemory();
		i=curOffset;
		if(mSignMinus)
			arr[i]=C_SPACE;
		else
			arr[i]=C_PLUS;
		i++;
		while (i<=curOffset+intDigits)
		{
			arr[i]=C_0;
			i++;
		}
		if (!decPointAssumed)
			arr[i++]=C_POINT;
		while(i<end-4)
		{
			arr[i]=C_0;
			i++;
		}
		arr[i++]=C_E;
		if(eSignMinus)
			arr[i]=C_SPACE;
		else
			arr[i]=C_PLUS;
		arr[end-2]=C_0;
		arr[end-1]=C_0;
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

	public boolean set(CobolNum cn, boolean rounded, boolean rie) {
		if (isFinal) return true;
		theValue.set(cn, rounded, false);
		memory.setUnsync(this);
		return false;
	}

	/**
	 * Raw field bytes, decoded with the platform default charset.
	 */
	public String toString() {
		return(new String(getMemory(), getOffset(),getLen()));
	}

}
