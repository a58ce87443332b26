/*
 * Numeric display field with scaling: piLen moves the decimal point past the stored digits, so
 * theValue has myIntLen integer and myDecLen decimal digits while memory keeps intLen and decLen.
 * Both set methods trim, round and overflow-check the incoming value against the scaled sizes,
 * store it in theValue and call memory.setUnsync. updateMemory and updateCache convert between the
 * scaled value and the stored digits by shifting piLen places, so each must stay the inverse of
 * the other.
 */
package com.veltera.types;

public class PicDisplayWP extends PicDisplay 
{
	private static final long serialVersionUID = 123L;
	private final short piLen, myIntLen, myDecLen;

	public PicDisplayWP(byte[] mem, int offset, int len, int nr, boolean signed, int[] offsArray, int[] fragLenArray, String desc, int lenInBytes, boolean snp, boolean dot_print, boolean dot_virg, int pLen) 
	{
		super(mem, offset, len, nr, signed, offsArray, fragLenArray,desc, lenInBytes, snp, dot_print, dot_virg);
		this.piLen = (short)pLen;
		// A positive piLen adds whole positions and leaves no decimals, e.g. intLen 3 and piLen 2
		// give 5 and 0. A negative one leaves only decimals, e.g. decLen 2 and piLen -3 give 0 and
		// 5.
		if (piLen > 0) {
			myIntLen = (short)(intLen + piLen);
			myDecLen = 0;
		} else if (piLen < 0) {
			myIntLen = 0;
			myDecLen = (short)(decLen - piLen);
		} else {
			myIntLen = intLen;
			myDecLen = decLen;
		}
		theValue = CobolNum.get(myIntLen, myDecLen);
	}

	public PicDisplayWP(CobolVar var, int offset, int len, int nr, boolean signed, int[] offsArray, int[] fragLenArray, String desc, int lenInBytes, boolean snp, boolean dot_print, boolean dot_virg, int pLen) 
	{
		super(var, offset, len, nr, signed, offsArray, fragLenArray,desc, lenInBytes, snp, dot_print, dot_virg);
		this.piLen = (short)pLen;
		if (piLen > 0) {
			myIntLen = (short)(intLen + piLen);
			myDecLen = 0;
		} else if (piLen < 0) {
			myIntLen = 0;
			myDecLen = (short)(decLen - piLen);
		} else {
			myIntLen = intLen;
			myDecLen = decLen;
		}
		theValue = CobolNum.get(myIntLen, myDecLen);
	}

	/**
	 * Returns true when nothing was stored, that is for a final field or for an overflow with rie
	 * set; otherwise it returns false.
	 */
	public boolean set(long lnValue, int scale, boolean round, boolean rie) {		
		if (isFinal) return true;				
		if (piLen != 0) {
			if (piLen > 0) {
				// Zeroes the digits below the scaled positions. With piLen 2, scale 1 and lnValue
				// 12345 (1234.5), drop is 3 and the result is 12000, that is 1200.0, after
				// optional rounding.
				int drop = piLen + scale;
				if (drop > 0) {
					if (round) lnValue = CobolNum.roundUpIfNeeded(lnValue, drop);
					lnValue = drop > 18 ? 0 : ((lnValue / CobolNum.fact[drop]) * CobolNum.fact[drop]);
				}
			} else {
				lnValue = ((lnValue * CobolNum.fact[-piLen]) / CobolNum.fact[-piLen]);
			}
		}
        // Rounds off the decimals beyond myDecLen, e.g. scale 4 with myDecLen 2 gives rounderScale
        // 2.
        int rounderScale = (scale-myDecLen);
        if (round && rounderScale > 0) {
            lnValue = CobolNum.roundUpIfNeeded(lnValue, rounderScale);
        }
		boolean raiseException;
		// On overflow the value is still stored unless rie is set, and it is then cut to the field
		// size below.
		if ((raiseException = CobolNum.isLongOverflow(lnValue, scale, myIntLen))) {
			if (rie) return true;		
		}		
		if (!signed && lnValue < 0) lnValue = -lnValue;
		theValue.set(lnValue, scale);
        if (myDecLen != scale) {
            theValue.setScale(myDecLen, false, lenInBytes);
        }
		if (raiseException) {
			if (lenInBytes) {
				if(signed)
					theValue.setSizeByteSigned(len);
				else
					theValue.setSizeByteUnsigned(len);
			}
			else
				theValue.setSizeDigit(myIntLen, myDecLen);
		}
		// Only theValue is changed here; memory is told through setUnsync instead of writing
		// bytes.
		memory.setUnsync(this);
		return false;
	}

	/**
	 * With round, it works on CobolNum.noo(cn) and rounds first at the piLen position, then to
	 * myDecLen decimals.
	 */
	public boolean set(CobolNum cn, boolean round, boolean rie) {
		if (isFinal) return true;
        if (round) { // round according to internal piLen and decLen 
            cn = CobolNum.noo(cn);
            if (piLen > 0) cn.roundUpIfNeeded(piLen);
            if (myDecLen < cn.scale()) cn.setScale(myDecLen, round, lenInBytes);
        }
		boolean raiseException;
		if ((raiseException = cn.isOverflow(theValue, myIntLen))) {
			if (rie) return true;		
		}		
		theValue.set(cn, round, lenInBytes);
        //remove decimal digits from the integer part
        theValue.shift(-piLen);
        //put decimal digits (if negative) to 0  
        theValue.shift(piLen); 
		if (!signed && theValue.signum() < 0) theValue.negateMe();
		if (myDecLen != cn.scale()) {
			theValue.setScale(myDecLen, round, lenInBytes);
		}
		if (raiseException) {
			if (lenInBytes) {
				if(signed)
					theValue.setSizeByteSigned(len);
				else
					theValue.setSizeByteUnsigned(len);
			}
			else
				theValue.setSizeDigit(myIntLen, myDecLen);
		}
		memory.setUnsync(this);
		return false;
	}

	/**
	 * Shifts by -piLen and sets decLen decimals, so the parent writes the stored digit layout
	 * rather than the scaled value.
	 */
	void updateMemory(byte[] arr, CobolNum cn) {
		cn = CobolNum.noo(cn);
        cn.shift(-piLen);
        cn.setScale(decLen);        
		super.updateMemory(arr, cn);
	}
	
	void updateMemory(byte[] arr) {
		updateMemory(arr, num());
	}

	/**
	 * Reverses updateMemory: the parent decodes into cn, which is then rescaled and shifted in
	 * place.
	 */
	void updateCache(byte[] arr, CobolNum cn) {		
		super.updateCache(arr, cn);
		cn.setScale(myDecLen);
		cn.shift(piLen);   		
	}

	public String toString()
	{
		// Raw field bytes, decoded with the platform default charset.
		return (new String(getMemory(), getOffset(), getLen()));
	}

	public int intLength() {
		return myIntLen;
	}

	public int scale() {
		return myDecLen;
	}

	public int getPLen() {
		return piLen;
	}


}
