/*
 * Extends the display number with piLen positions that belong to the value but are not stored. A
 * positive piLen adds low-order integer positions and leaves no decimals, and a negative one adds
 * decimal positions. The cached value uses the widened lengths, while memory holds intLen plus
 * decLen digits. updateMemory shifts by -piLen and rescales to decLen before writing, and
 * updateCache restores the scale and shift after reading.
 */
package com.veltera.types;

public class PicDisplayNWP extends PicDisplayN {

	private static final long serialVersionUID = 123L;
	private final short piLen;
	private final short myIntLen;
	private final short myDecLen;




	public PicDisplayNWP(byte[] mem, int off, int iLen, int dLen, boolean sign, 
			int[] indices,int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent,int pi) {
		super(mem, off, iLen, dLen, sign, indices, indOff, e,signEncoding,signSeparated,signLeading,checkNumericContent);
    piLen=(short)pi;
    // For example, 2 integer digits with piLen 3 give myIntLen 5 and myDecLen 0, and 0 decimals
    // with piLen -2 give myIntLen 0 and myDecLen 2.
    if (piLen > 0) {
      myIntLen=(short)(intLen+piLen);
      myDecLen=0;
    } else if (piLen < 0) {
      myIntLen=0;
      myDecLen=(short)(decLen-piLen);
    } else {
      myIntLen=intLen;
      myDecLen=decLen;
    }
    // Replaces the value object made by the superclass so that it carries the widened lengths.
    theValue=CobolNum.get(myIntLen,myDecLen);
	}

	public PicDisplayNWP(CobolVar obj, int off, int iLen, int dLen, boolean sign, 
			int[] indices, int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent,int pi) {
		super(obj, off, iLen, dLen, sign, indices, indOff, e,signEncoding,signSeparated,signLeading,checkNumericContent);
    piLen=(short)pi;
    if (piLen > 0) {
      myIntLen=(short)(intLen+piLen);
      myDecLen=0;
    } else if (piLen < 0) {
      myIntLen=0;
      myDecLen=(short)(decLen-piLen);
    } else {
      myIntLen=intLen;
      myDecLen=decLen;
    }
    theValue=CobolNum.get(myIntLen,myDecLen);
	}
	@Override
	public boolean set(long l,int s,boolean r,boolean o) {
		// Returns true when nothing is stored, which happens for a final field or an overflow
		// while o is set, and false after a store.
		if (isFinal)
			return true;
		if (piLen !=0) {
			if (piLen >0) {
				// Digits below place piLen+s cannot be stored, so they are rounded when r is set
				// and then cleared. For example, piLen 3 at scale 0 turns 12345 into 12000, and
				// more than 18 such places give 0.
				int drop=piLen+s;
				if (drop > 0) {
					if (r)
						l=CobolNum.roundUpIfNeeded(l,drop);
					l=drop > 18 ? 0 : l/CobolNum.fact[drop]*CobolNum.fact[drop];
				}
			} else {
				l=(l*CobolNum.fact[-piLen])/CobolNum.fact[-piLen];
			}
		}
		int diff=s-myDecLen;
		if (r && diff > 0) {
			l =CobolNum.roundUpIfNeeded(l,diff);
		}
		boolean ov=false;
		if ((ov=CobolNum.isLongOverflow(l,s,myIntLen)) && o) 
			return true;
		if (!signed && l<0)
			l=-l;
		
    theValue.set(l,s);
    if (myDecLen!=s) {
    	theValue.setScale(myDecLen,false,lenInBytes);
    }
    if (ov) {
      if (lenInBytes) {
      	if (signed)
      		theValue.setSizeByteSigned(len);
      	else
      		theValue.setSizeByteUnsigned(len);
      } else {
        theValue.setSizeDigit(myIntLen,myDecLen);
      }
    }
		memory.setUnsync(this);
    return false;
	}
	/**
	 * Follows the long setter's order: optional rounding, overflow test against myIntLen, store,
	 * rescale to myDecLen and size truncation on overflow.
	 */
	public boolean set(CobolNum src,boolean r, boolean o) {
		if (isFinal)
			return true;
    boolean ov=false;
    if (r) {
      src=CobolNum.noo(src);
      if ( piLen >0) {
        src.roundUpIfNeeded(piLen);
      }
      if ( myDecLen < src.scale()) {
        src.setScale(myDecLen,r,lenInBytes);
      }
    }
    if ((ov=src.isOverflow(theValue, myIntLen)) && o) {
      return true;
    }
    theValue.set(src,r,lenInBytes);
    // Applies and then reverses the shift that updateMemory uses before writing.
    theValue.shift(-piLen);
    theValue.shift(piLen);
		if (!signed && theValue.signum()<0)
			theValue.negateMe();
    if (myDecLen != src.scale()) {
      theValue.setScale(myDecLen,r,lenInBytes);
    }
    if (ov) {
      if (lenInBytes) {
      	if (signed)
      		theValue.setSizeByteSigned(len);
      	else
      		theValue.setSizeByteUnsigned(len);
      } else {
        theValue.setSizeDigit(myIntLen,myDecLen);
      }
    }
		memory.setUnsync(this);
    return false;
	}
	@Override
	void updateMemory(byte[] mem,CobolNum bd) {
	  // Brings the value to the stored layout, shifted by -piLen and at scale decLen, before
	  // PicDisplayN writes the digits.
	  CobolNum b=CobolNum.noo(bd);
    b.shift(-piLen);
    b.setScale(decLen);
    super.updateMemory(mem,b);
	}
	
	void updateMemory(byte[] mem) {
		updateMemory(mem,num());
	}
  /**
   * Reads the stored digits through PicDisplayN, then restores the widened scale and the piLen
   * shift.
   */
  void updateCache(byte[] mem,CobolNum n) {
  	super.updateCache(mem, n);
  	n.setScale(myDecLen);
  	n.shift(piLen);
  }
  
    public String toString() {
        return new String(PicN.byteToChar(getMemory(),
                                          curOffset,
                                          end-curOffset));
    }

    /**
     * Reports the widened length, not the stored digit count.
     */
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
