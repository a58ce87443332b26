package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.math.BigCobolInt;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Factory;
import com.veltera.rts.Memory;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * <code>CobolVP31</code> class handles COBOL numeric entities
 * with up to 31 digits.
 * Scale is used to correctly perform rounding.
 * !! This class uses BigCobolDec internally.
 */
public class CobolVP31 extends CobolNum {
    private BigCobolDec bigDecValue;

    CobolVP31 (BigCobolDec bd) {	
    	// Type code 1 marks this class; the switch statements on type dispatch it to the
    	// BigCobolDec paths.
    	super(BIGDEC);
	bigDecValue = bd;
    }

    /**
     * Create CobolVP31 from <code>java.math.BigDecimal</code> number.
     * @param   bd  BigDecimal in java.math package.
     */
    CobolVP31 (BigDecimal bd) {
    	super(BIGDEC);
	bigDecValue = new BigCobolDec(bd.unscaledValue().toByteArray(), true, bd
				.scale()); 
    }
	
    /**
     * Create CobolVP31 from <code>java.math.BigInteger</code> number.
     * @param   bd  BigInteger in java.math package.
     */

    CobolVP31 (BigInteger bd) {
    	super(BIGDEC);
	bigDecValue = new BigCobolDec(bd.toByteArray(), true, 0); 
    }

    public float 		floatValue () { 
	return bigDecValue.floatValue(); }
    public double 		doubleValue () { 
	return bigDecValue.doubleValue(); }
    public BigDecimal 	bigDecimalValue() { 
	return new BigDecimal(new BigInteger(bigDecValue.toByteArray()), 
		bigDecValue.scale());
    }
	
    public BigCobolDec	bigCobDecValue() {
	return bigDecValue;
    }

    /**
     * Set <code>CobolVP31</code> to another value with the given implied
     * scale.  The "rounded" parameter just gets ignored here.
     */
    public CobolNum set (long s, int scale, boolean rounded) {
	bigDecValue = new BigCobolDec (s, scale);
	return this;
    }

    public CobolNum set (BigCobolDec aV) {
	bigDecValue = new BigCobolDec (aV);
	return this;
    }

    public CobolNum set (double aV) {
	bigDecValue = new BigCobolDec (aV);
	return this;
    }

    public CobolNum set (float aV) {
	bigDecValue = new BigCobolDec (aV);
	return this;
    }

    /**
     * Copy the fields from <code>cn</code> into this CobolNum.
     * Shift the fields if needed.<br>
     * The source field may still need to be rounded and readjusted into 
     * the current picture. We probably won't take care of this here.
     *
     * @param   cn      the value to set self to.
     * @param   shift   if true justify data on the right.
     * @param   rounded if round/truncate data over the size of the CobolNum.
     * @return  this object corresponded to <code>cn</code> being copied inside.
     */
    public CobolNum set (CobolNum cn, boolean shift, boolean rounded) {
	if (shift) {
	    // Right justification rescales the source to this field's current scale, with rounding
	    // mode 1, and keeps the trailing zeros so the stored value matches the picture.
	    bigDecValue = cn.bigCobDecValue().setScale(
		bigDecValue.scale(), 1);
	    // Knowing the picture of the number we store this 
	    // with all the trailing zero's.
	    return this;
	}
	return set (cn.bigCobDecValue());
    }

    /**
     * Add this number to another number.
     * @return  a new CobolNum object corresponded to the given values
     * without applying changing the current one.
     */
    public CobolNum add (CobolNum right) {
    	switch(right.type) {
		case 0: 
			// A type 0 operand carries a long unscaled value and is widened to BigCobolDec so that
			// both sides use decimal addition.
			BigCobolDec right_bd = new BigCobolDec(right.lnUnscValue,right.scale());
			return addBd( bigDecValue, right_bd);
		case 1: 
			return addBd( bigDecValue, right.bigCobDecValue());
		case 2: case 3: 
			// Any floating operand turns the result into a double, and decimal precision is lost.
			return new CobolDouble (bigDecValue.doubleValue() + right.doubleValue());
    }
    // An unknown type gives null; callers get no result object.
    return null;
    }
	
   /**
    * Add a value to this number.
    */   
   public void addToMe(short noo) {
      bigDecValue= bigDecValue.add(BigCobolDec.valueOf( noo));
   }
   public void subFromMe(short noo) {
      bigDecValue= bigDecValue.subtract(BigCobolDec.valueOf( noo));
   }
   public void multiplyByMe(short noo) {
      bigDecValue= bigDecValue.multiply(BigCobolDec.valueOf( noo));
   }
   public void divideIntoMe(boolean checkDivide,short noo) {
     // A zero divisor is routed to the policy handler before divide is called, so divide never
     // sees 0.
     if (noo==0) divideIntoMeByZero(checkDivide);
     else
       bigDecValue= bigDecValue.divide(BigCobolDec.valueOf( noo),
			0);
   }
   public void divideIntoMeByZero(boolean checkDivide) 
	throws DivideByZeroException {
     // Without checkDivide the behaviour is always case 0; otherwise the global property selects
     // it. Positive and negative codes match, except that negative ones also log.
     switch(checkDivide?CHECKDIV_PROPERTY:0) {
	// Any code not listed falls to the overflow marker, the same as case 0.
	default: case 0: bigDecValue=OVERFLOW_BD; break;
	case 1: throw new DivideByZeroException();
	// Code 3 leaves the value unchanged, as if divided by 1.
	case 3: break;
	case 2: bigDecValue= new BigCobolDec(); break;
	case -1: Factory.log("CHECK DIVIDE: detected divide by 0 assumend undefined result"); bigDecValue=OVERFLOW_BD; break;
	case -2: Factory.log("CHECK DIVIDE: detected divide by 0 assumed result is 0"); bigDecValue= new BigCobolDec(); break;
	case -3: Factory.log("CHECK DIVIDE: detected divide by 0 assumed divide by 1"); break;
     }
   }
   
   public void addToMe(int noo) {
      bigDecValue= bigDecValue.add(BigCobolDec.valueOf( noo));
   }
   public void subFromMe(int noo) {
      bigDecValue= bigDecValue.subtract(BigCobolDec.valueOf( noo));
   }
   public void multiplyByMe(int noo) {
      bigDecValue= bigDecValue.multiply(BigCobolDec.valueOf( noo));
   }
   public void divideIntoMe(boolean checkDivide,int noo) {
     if (noo==0) divideIntoMeByZero(checkDivide);
     else
       bigDecValue= bigDecValue.divide(BigCobolDec.valueOf( noo),
			0);
   }
   
   public void addToMe(long noo) {
      bigDecValue= bigDecValue.add(BigCobolDec.valueOf( noo));
   }
   public void subFromMe(long noo) {
      bigDecValue= bigDecValue.subtract(BigCobolDec.valueOf( noo));
   }
   public void multiplyByMe(long noo) {
      bigDecValue= bigDecValue.multiply(BigCobolDec.valueOf( noo));
   }
   public void divideIntoMe(boolean checkDivide,long noo) {
     if (noo==0) divideIntoMeByZero(checkDivide);
     else
       bigDecValue= bigDecValue.divide(BigCobolDec.valueOf( noo),
			0);
   }
	  
	
	
	public CobolNum add1() {
		return addBd(bigDecValue, BigCobolDec.valueOf(1L));
	}

    /**
     * Subtract a number from this number.
     * @return  a new CobolNum object corresponded to the given values
     * without applying changing the current one.
     */
    public CobolNum subtract (CobolNum right) {
    	switch (right.type) {
			case 0: 
				// A VP18 operand is negated on its unscaled long before widening, so subtraction
				// reuses the addition path.
				BigCobolDec right_bd = new BigCobolDec(-((CobolVP18)right).lnUnscValue, ((CobolVP18)right).scale());
				return addBd( bigDecValue, right_bd);
			case 1: 
				return addBd( bigDecValue, right.bigCobDecValue().negate());
			case 2: case 3: 
				return new CobolDouble (bigDecValue.doubleValue() - right.doubleValue());
    	}
    	return null;
		
    }
    
	public CobolNum subtract1() {
		return addBd(bigDecValue, BigCobolDec.valueOf(-1L));
	}
	
    /**
     * Multiply this number by another number.
     * @return  a new CobolNum object corresponded to the given values
     * without applying changing the current one.
     */
    public CobolNum multiply (CobolNum right) {
    	switch (right.type) {
			case 0: case 1:
				return multiplyBd( bigDecValue, right.bigCobDecValue());
			case 2: case 3: 
				return new CobolDouble (bigDecValue.doubleValue() * right.doubleValue());
    	}
    	return null;
    }
    
	public CobolNum multiply36(CobolNum right) {
		return multiplyBd(bigCobDecValue(),right.bigCobDecValue());
	}
    /**
     * Divide this number by another number.
     * @return  a new CobolNum object corresponded to the given values
     * without applying changing the current one.
     */
    public CobolNum divide (boolean rounded, CobolNum right, 
						int yields_scale, boolean ss) {
    	switch (right.type) {
			case 0: 
				return divideBd (rounded, bigDecValue, right.bigCobDecValue(), yields_scale, ss);
			case 1: 
				return divideBd (rounded, bigDecValue, right.bigCobDecValue(), yields_scale, ss);
			case 2: case 3: 
				return new CobolDouble(bigDecValue.doubleValue() / right.doubleValue());
    	}
    	return null;
    }

	/**
	 * Writes the COBOL representation of this number into <code>ret</code>.
	 * @param   ret            the destination array.
	 * @param   size           the size of current number.
	 * @param   sign_char_type the sign characters to use.
	 */
	public void toCobolByteArray (byte[] ret, int size, byte[] sign_char_type) {
	bigDecValue.toCobolByteArray(ret, size, sign_char_type);
    }

    /**
     * Produces a byte array with the correct encoding to allow for COBOL 
     * pictures to be stored properly.  We still need to add a "signum" 
     * as a proper byte or insert periods in all the right places.
     *
     * @param   ret the destination array for the digit characters
     * @return the value returned by the underlying conversion.
     */
    public int toByteArray (byte[] ret) {
	    return bigDecValue.toByteArray(ret, PicDisplay.encoded_digits);
    }

    /**
     * Overflow if the integer digits of this number exceed
     * <code>maxNumDigit</code>.
     *
     * @param   cn the number to try and move from.
     * @param   maxNumDigit the maximum number of decimal digits that can be hold
     * @return <code>true</code> if overflow.
     */
    public boolean isOverflow (CobolNum cn, int maxNumDigit) {
	switch (cn.type)
	{
	    case 2:
	    case 3:
	    	// Floating point sources are never reported as overflow here.
	    	return false;  //UNHANDLED.
			case 0:
			case 1:
			// Integer digits are precision minus scale; 123.45 has precision 5 and scale 2, so 3
			// integer digits are checked against maxNumDigit.
			return bigDecValue.precision() - bigDecValue.scale() > maxNumDigit;
    }
    return false;
    }

    /**
     * Overflow if this number won't fit inside the given byte size of a 
     * COBOL Binary field.
     *
     * @param   cn the number to try and move from.
     * @param   maxByte the maximum size in byte
     * @return <code>true</code> if overflow.
     */
    public boolean isOverflowByte (CobolNum cn, int maxByte,boolean signed) {
    	BigCobolInt bci;
    	int scales;
    	
			switch (cn.type) {
				case 2: case 3:
					return false; //UNHANDLED.
				case 0:
				case 1:
					// The row is chosen by byte count and the column by sign; an 8-byte field
					// always takes the signed limit, even when unsigned is asked for.
					bci= factBytesBigInt[maxByte][signed?1:maxByte==8?1:0];
					BigCobolInt v2= bigDecValue;
					// Aligns the two scales before comparing: a larger own scale shifts the value
					// down, a smaller one shifts the limit instead, so both sides are compared as
					// whole units.
					scales= scale()-cn.scale();
					if (scales>0) {
						v2= new BigCobolInt(v2);
						v2.shift(-scales);
					}
					else if (scales<0) {
						bci= new BigCobolInt(bci);
						bci.shift(scales);
					}
		      return v2.absCompareTo(bci)>0;
			}
			return false;
    }

    public int compareTo(CobolNum aV) { 
	switch (aV.type) {
			case 0: case 1:
				return compareBd (bigDecValue, aV.bigCobDecValue());
			case 2: 
				double td= doubleValue()-aV.doubleValue();
				return td<0.0?-1:td>0?1:0;
			case 3: 
				float tf= floatValue()-aV.floatValue();
				return tf<0.0F?-1:tf>0.0F?1:0;
    }
    return 0;
	}

    public int compareTo (long value, int scale) {
	return compareBd(bigDecValue,	
		new BigCobolDec(value, scale));
    }

    /**
     * Return this number as an unscaled long value. 
     * Optimized version: no boolean array is allocated.
     *
     * @see #getUnscaledLong(boolean [])
     */
    public long getUnscaledLong () {
      return getUnscaledLong(dummy);
    }
    /**
     * Shared scratch array that takes the overflow flag callers of the no-argument form do not
     * need.
     */
    private static boolean[] dummy= new boolean[1];
    /**
     * Return this number as an unscaled long value. 
     *
     * @param   overflow is an array whose first position will be set to
     * true if the resulting long overflows from the original number.
     */
    public long getUnscaledLong (boolean[] overflow) {
      long curval;
      int s;

      // Digits are taken from a copy rounded to scale 0 first; when the precision fits in 18
      // digits they are read again with the real scale below, so the integer-only value is what
      // callers get on overflow.
      curval= bigDecValue.setScale(0).unscaled18Digits(0);
      overflow[0]= bigDecValue.precision()>18;
      if (overflow[0]==false) {
        s= bigDecValue.scale();
        curval=bigDecValue.unscaled18Digits(s);
        // A negative scale means trailing zeros are implied, so the value is multiplied back up;
        // with scale -2 and unscaled 5 the result is 500.
        if (s<0) curval*=fact[-s];
      }
      return curval;
    }

    public void toBinaryByteArray(Memory ret, int size, int bytes) {
  	 byte[] bs= bigDecValue.toByteArray();
	  	switch (bigDecValue.signum()) {
  	 	// Sign-extends with 0xFF bytes when the target is wider than the two's complement bytes of
  	 	// the value, so a negative value stays negative in the larger field.
  	 	case -1: for (;bytes>bs.length;bytes--) ret.put(size++,(byte)255); break;
  	 	case 0: case 1: for (;bytes>bs.length;bytes--) ret.put(size++,(byte)0); break;
	  	}
	  	// copy the low-order bytes, dropping the ones that do not fit
	  	for (int i= bs.length - bytes; i<bs.length; i++) 
	  		ret.put(size++,bs[i]);
    }
    
    public void toBinaryByteArray(byte[] ret, int size, int bytes) {
  	 byte[] bs= bigDecValue.toByteArray();
	  	switch (bigDecValue.signum()) {
  	 	case -1: for (;bytes>bs.length;bytes--) ret[size++]=((byte)255); break;
  	 	case 0: case 1: for (;bytes>bs.length;bytes--) ret[size++]=((byte)0); break;
	  	}
	  	// copy the low-order bytes, dropping the ones that do not fit
	  	for (int i= bs.length - bytes; i<bs.length; i++) {
	  		ret[size++]= bs[i];
	  	}
    }


    public void setSizeDigit(int maxdigit, int scale) {
	bigDecValue.narrowMe((maxdigit + scale), scale);
    }
    public void setSizeByteUnsigned(int maxByte) {
      bigDecValue.andMe(factBytesBigInt[maxByte][0]);
    }
    public void setSizeByteSigned(int maxByte) {
      bigDecValue.andMe(factBytesBigInt[maxByte][1]);
    }
    

    /**
     * Adjust current Scaling factor.
     *
     * @param   maxdigit the new scale of decimal digits after decimal point.
     * @param   rounded if true rounds value otherwise truncates it.
     * @param   signed not used here.
     */
    public void setScale(int maxdigit, boolean rounded, boolean signed) {
	// Rounding mode 1 rounds and mode 0 truncates.
	bigDecValue = bigDecValue.setScale (maxdigit, 
		rounded ? 1 : 0);
    }

	public final void roundUpIfNeeded(int scale) {
		bigDecValue.roundUpIfNeeded(scale);
	}

    // --- Utilities ---
    public void negateMe() {
	bigDecValue=bigDecValue.negate();
    }
    public CobolNum negate() {
	return new CobolVP31(bigDecValue.negate());
    }
    public void shift(int shiftRight) {
    	bigDecValue.shift(shiftRight);
    }
    public int precision() {
	return bigDecValue.precision();
    }
    
    public int signum() {
	return bigDecValue.signum();
    }
    public int scale() {
	return bigDecValue.scale();
    }
public String toString() {
	return bigDecValue.toString();
}
public int shortValue() {
	return bigDecValue.shortValue();
}
public int intValue() {
	return bigDecValue.intValue();
}
public long longValue() {
	return bigDecValue.longValue();
}

public int shortValue(boolean rounded) {
	// Rounding happens only when there is a fractional part; otherwise the value is read directly.
	if (rounded && bigDecValue.scale()>0) return bigDecValue.setScale(0,1).shortValue();
	return bigDecValue.shortValue();
}
public int intValue(boolean rounded) {
	if (rounded && bigDecValue.scale()>0) return bigDecValue.setScale(0,1).intValue();
	return bigDecValue.intValue();
}
public long longValue(boolean rounded) {
	if (rounded && bigDecValue.scale()>0) return bigDecValue.setScale(0,1).longValue();
	return bigDecValue.longValue();
}
public CobolNum integerFunc() {
	BigCobolDec bd= bigDecValue.setScale(0);
	// A negative value with a fraction is lowered by one so the result is the floor: -2.5 gives
	// -3, while integerPart gives -2.
	if (bigDecValue.isNegative() && bigDecValue.hasFractionalPart()) bd.addToMe(BigCobolDec.valueOf(-1L));
	return new CobolVP31(bd);
}
public CobolNum integerPart() {
	return new CobolVP31(bigDecValue.setScale(0));
}

}
