/*
 * Holds a number as a Java double and does CobolNum arithmetic and conversions with plain
 * floating-point operations. add, subtract, multiply and divide return new instances, while the
 * ToMe methods and negateMe change this one in place. Infinity and NaN stand for overflow: decimal
 * conversions map them to an overflow value, and the overflow checks report them. The size, scale
 * and rounding setters do nothing, so the value is never truncated by them.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Factory;
import com.veltera.rts.Memory;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;

public class CobolDouble extends CobolNum {
    private double dbValue;

    CobolDouble(double val) {
        super(DOUBLE);
        dbValue = val;
    }
    
    public float floatValue() {
        return (float)dbValue;
    }

    public double doubleValue() {
        return dbValue;
    }

    public BigDecimal bigDecimalValue() {
        // Infinity and NaN have no BigDecimal form, so a fixed large value is returned; otherwise
        // the exact binary value is converted, so 0.1 yields its full binary expansion.
        if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
            return new BigDecimal("10000000000000000000000000000000");

        return new BigDecimal(dbValue);
    }

    public BigCobolDec bigCobDecValue() {
        if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
            return OVERFLOW_BD;

        return new BigCobolDec(dbValue);
    }

    public CobolNum set(long val, int digits, boolean isNegative) {
        // The long is divided by factDouble[digits], and the sign comes from val itself.
        dbValue = val / factDouble[digits];
        return this;
    }
    
    public CobolNum set(BigCobolDec val) {
    	dbValue= val.doubleValue();
    	return this;
    }
    
    public CobolNum set(double val) {
        return set(val, false);
    }

    public CobolNum set(double val, boolean isNegative) {
        dbValue = val;
        return this;
    }

    public CobolNum set(float val) {
        dbValue = val;
        return this;
    }
    
    public CobolNum set(CobolNum val, boolean negate, boolean keepScale) {
    	return set(val.doubleValue());
    }

    public CobolNum add(CobolNum val) {
        // The sum is a new instance; this value stays unchanged.
        return new CobolDouble(dbValue + val.doubleValue());
    }

    public void addToMe(short val) {
	dbValue += (double)val;
    }

    public void subFromMe(short val) {
	dbValue -= (double)val;
    }
    
    public void multiplyByMe(short val){
    	dbValue*=val;
    }
    
    public void divideIntoMe(boolean round, short divisor) {	
    	// No zero check here: a zero divisor gives infinity or NaN by IEEE rules, e.g. 5/0 is
    	// positive infinity and 0/0 is NaN.
    	dbValue/=(double)divisor;
    }

    public void divideIntoMeByZero(boolean zeroBoolean) throws DivideByZeroException {    
		// With zeroBoolean false the policy is 0, which falls to the default case; otherwise
		// CHECKDIV_PROPERTY picks the case.
		int checkPolicy = zeroBoolean ? CHECKDIV_PROPERTY : 0;
		switch (checkPolicy) {
			  //-- CHECK DIV: undefined result --------------------------
		  case -1:
		  	   Factory.log("CHECK DIVIDE: detected divide by 0"+
		  	   							  " assumend undefined result");
			   // The sign of the current value picks the infinity; 0 and -0.0 both give positive
			   // infinity because neither is less than 0.
			   if (dbValue <0) {
				   dbValue=Double.NEGATIVE_INFINITY;
			   } else {
			   	   dbValue=Double.POSITIVE_INFINITY;
			   }		  										   
			   break;
		  //-- CHECK DIV:ZERO--------------------------
		  case -2:
		  	   Factory.log("CHECK DIVIDE: detected divide by 0 "+
		  	   							  "assumed result is 0");
			   dbValue=0;
			   break;
		  //-- CHECK DIV:DIV1--------------------------
		  case -3:
		  	   Factory.log("CHECK DIVIDE: detected divide by 0 "+
		  	   							  "assumed divide by 1");
			   break;
		  //-- DIV0: throw --------------------------
		  case 1:
		  	   throw new DivideByZeroException();
		  //-- ZERO DIV: infinity -------------------------------
		  default:
			   if (dbValue <0) {
				   dbValue=Double.NEGATIVE_INFINITY;
			   } else {
			   	   dbValue=Double.POSITIVE_INFINITY;
			   }		  										   
			   break;
		  //-- ZERO DIV:ZERO-------------------------------
		  case 2:
			   dbValue=0;
			   break;
		  //-- ZERO DIV: value left unchanged -------------------------------
		  case 3:
			   break;
		 }		
    		
	}

    public void addToMe(int val) {
        dbValue += (double)val;
    }

    public void subFromMe(int val) {
        dbValue -= (double)val;
    }
    
    public void multiplyByMe(int val){
    	dbValue*=(double)val;
    }
    
    public void divideIntoMe(boolean round, int divisor) {	
    	dbValue/=(double)divisor;
    }
    
    public void addToMe(long val) {
        dbValue += (double)val;
    }

    public void subFromMe(long val) {
        dbValue -= (double)val;
    }
    
    public void multiplyByMe(long val){
    	dbValue*=(double)val;
    }
    
    public void divideIntoMe(boolean round, long divisor) {
    	dbValue/=(double)divisor;
    }

    public CobolNum add1() {
        return new CobolDouble(dbValue + 1);
    }

    public CobolNum subtract(CobolNum val) {
        return new CobolDouble(dbValue - val.doubleValue());
    }

    public CobolNum subtract1() {
        return new CobolDouble(dbValue - 1);
    }

    public CobolNum multiply(CobolNum val) {
        return new CobolDouble(dbValue * val.doubleValue());
    }

    public CobolNum multiply36(CobolNum val) {
    	return multiply(val);
    }
    
    public CobolNum divide(boolean round, CobolNum divisor, int forcedScale, 
                           boolean lenientLength) {
        return divideDouble(round, dbValue, divisor.doubleValue(), 
        					forcedScale, lenientLength);
    }

    public void toCobolByteArray(byte[] cobol, int offset, byte[] tmp) {
        byte[] val;
	String s = Double.toString(dbValue);
	try {
	    val = s.getBytes(CobolVar.encoding);
	} catch (UnsupportedEncodingException e) {
	    val = s.getBytes();
	}
        // offset serves as the field length and copying always starts at index 0: 1.5 renders as
        // "1.5", and with offset 5 two spaces follow; longer text is cut to offset bytes.
        if(val.length >= offset) 
	    System.arraycopy(val, 0, cobol, 0, offset);
	else {
	    System.arraycopy(val, 0, cobol, 0, val.length);
	    for(int i = val.length; i < offset; i++)
		cobol[i] = EncBytes.C_SPACE;
	}
    }
    public int toByteArray(byte[] b) {
    	// Goes through bigCobDecValue, so infinity or NaN are written as the overflow value.
    	return bigCobDecValue().toByteArray(b, NumericVar.encoded_digits);
    }
    
    public boolean isOverflow(CobolNum max, int leadingDigits) {
        // max.type selects the limit: 0 compares with factMin or factMax for the leading digits, 1
        // with plus or minus factDouble, 2 rejects only infinity and NaN, and any other type never
        // reports overflow.
        switch(max.type) {
	case 0:
            if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
                return true;
	    if(dbValue < 0)
		return dbValue < factMin[leadingDigits];
	    else
		return dbValue > factMax[leadingDigits];
	case 1:
            if(Double.isInfinite(dbValue) || Double.isNaN(dbValue))
                return true;
	    if(dbValue < 0)
		return dbValue < -factDouble[leadingDigits];
	    else
		return dbValue > factDouble[leadingDigits];
	case 2:
	    return Double.isInfinite(dbValue) || Double.isNaN(dbValue);
	case 3:
	    // Values beyond the float range in either direction count as overflow here.
	    return (dbValue > Float.MAX_VALUE || 
		    dbValue < -Float.MAX_VALUE ||
		    Double.isNaN(dbValue));
	default:
	    return false;
	}
    }

    public boolean isOverflowByte(CobolNum arr, int leadingDigits, boolean ibm) {
        return Double.isInfinite(dbValue) || Double.isNaN(dbValue);
    }

    public int compareTo(CobolNum val) {
        return evalCompare(dbValue - val.doubleValue());
    }

    public int compareTo(long val, int decimals) {
        return evalCompare(dbValue - doubleValue(val, decimals));
    }

    public long getUnscaledLong(boolean[] overflow) {
        // A scale-0 result is taken first and returned as is when the precision exceeds 18 digits,
        // with the flag set.
        long res = bigCobDecValue().setScale(0).unscaled18Digits(0);

	overflow[0]= bigCobDecValue().precision() > 18;
	
        if (!overflow[0]) {
	    // Without overflow the digits are read at the value's own scale; a negative scale such as
	    // -2 is restored by multiplying by fact[2].
	    int digits = bigCobDecValue().scale();
            res = bigCobDecValue().unscaled18Digits(digits);
	    if (digits < 0)
		res *= fact[-digits];
	}
        
        return res;
    }
    
    /**
     * Shared scratch flag for the no-argument overload; the overflow result written there is
     * ignored.
     */
    private static boolean[] dummy = new boolean[1];
    public long getUnscaledLong() {
	return getUnscaledLong(dummy);
    }

    public void toBinaryByteArray(Memory mem, int off, int lenpic9) {
    	long v=Double.doubleToLongBits(dbValue);
        // Writes the IEEE 754 bits most significant byte first, lenpic9 bytes in all: 1.0 with 8
        // gives 3F F0 00 00 00 00 00 00; a smaller lenpic9 keeps only the low-order bytes.
        for (int i=lenpic9-1; i >0; i--, off++) {
		   mem.put(off,(byte)(v >>> (i <<3)));
        }
        mem.put(off,(byte)(v & 0xFFl));
	return;
    }

    public void toBinaryByteArray(byte[] mem, int off, int lenpic9) {
    	long v=Double.doubleToLongBits(dbValue);
        // Same byte order as the Memory overload, written into a plain array.
        for (int i=lenpic9-1; i >0; i--, off++) {
		   mem[off]=((byte)(v >>> (i <<3)));
        }
        mem[off]=((byte)(v & 0xFFl));
	return;
    }
    public void setSizeDigit(int size, int sepDigits) {}

    public void setSizeByteUnsigned(int size) {}

    public void setSizeByteSigned(int size) {}

    public void setScale(int val, boolean setScale, boolean lenientLength){}

    public final void roundUpIfNeeded(int decimals){}

    public int scale() {
        return -1;
    }

    public int precision() {
        return -1;
    }

    public int signum() {
        // Math.signum gives -1.0, 0.0 or 1.0, cast to -1, 0 or 1; NaN casts to 0.
        return (int)Math.signum(dbValue);
    }

    public void negateMe() {
        dbValue = -dbValue;
    }

    public CobolNum negate() {
        return new CobolDouble(-dbValue);
    }

    public void shift(int bits) {
        if(bits < 0)
            dbValue /= (double)fact[-bits];
        else
            dbValue *= (double)fact[bits];
    }

    public String toString() {
        return Double.toString(dbValue);
    }
    
    public int shortValue() {
        // The cast goes through int, so large values wrap: 70000.0 becomes 4464, which is then
        // widened back to int.
        return (short)dbValue;
    }

    public int intValue() {
        return (int)dbValue;
    }

    public long longValue() {
        return (long)dbValue;
    }
    
    public int shortValue(boolean doRound) {
    	if (!doRound){
    		return shortValue();
    	}
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2, before the same short
        // wrap.
        return (short)Math.round(dbValue);
    }

    public int intValue(boolean doRound) {
    	if (!doRound){
    		return intValue();
    	}
        // Math.round returns a long here, which is then narrowed to int.
        return (int)Math.round(dbValue);
    }

    public long longValue(boolean doRound) {
    	if (!doRound){
    		return longValue();
    	}
        return Math.round(dbValue);
    }

    public CobolNum integerFunc() {
        // Floor moves toward negative infinity, so -2.5 gives -3.
        return new CobolDouble(Math.floor(dbValue));
    }

    public CobolNum integerPart() {
        // Truncates toward zero: -2.5 gives -2 and 2.5 gives 2.
        return (dbValue < 0)
        	? new CobolDouble(Math.ceil(dbValue))
        	: new CobolDouble(Math.floor(dbValue));
    }
}
