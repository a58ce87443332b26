/*
 * Holds one single-precision float and implements the CobolNum number contract on top of it:
 * assignment, arithmetic, comparison, overflow tests and conversion to text, bytes and decimals.
 * Binary operations return a new object and leave this one unchanged. They stay float only when
 * the other operand is FLOAT; a LONG, BIGDEC or DOUBLE operand widens the result to a CobolDouble.
 * The *ToMe, negateMe, shift and set methods change flValue in place. The digit-size and scale
 * hooks do nothing, and infinity or NaN counts as overflow and converts to OVERFLOW_BD.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Factory;

/**
 * Numeric value represented using a java float.
 */
public class CobolFloat extends CobolNum {

    /**
     * The only state of the object; every in-place method, the set overloads and
     * divideIntoMeByZero write it directly.
     */
    private float flValue;

    /**
     * super(FLOAT) stores the type tag that other CobolNum methods switch on through p.type to
     * choose float arithmetic.
     */
    CobolFloat(float flValue) {
        super(FLOAT);
        this.flValue = flValue;
    }

    public float floatValue() {
        return this.flValue;
    }

    public double doubleValue() {
        // Widening to double is exact but keeps the float's binary error, e.g. 0.1f reads back as
        // 0.10000000149011612.
        return this.flValue;
    }

    public java.math.BigDecimal bigDecimalValue() {
        // BigDecimal rejects infinite and NaN values with NumberFormatException, so those are
        // mapped to a fixed constant before construction.
        if (Float.isInfinite(this.flValue) || Float.isNaN(this.flValue)) {
            return new java.math.BigDecimal("10000000000000000000000000000000");
        }
        // The float is widened to double and expanded exactly, so 0.1f becomes
        // 0.100000001490116119384765625 rather than 0.1.
        return new java.math.BigDecimal(this.flValue);
    }

    public com.veltera.math.BigCobolDec bigCobDecValue() {
        if (Float.isInfinite(this.flValue) || Float.isNaN(this.flValue)) {
            return OVERFLOW_BD;
        }
        return new com.veltera.math.BigCobolDec(this.flValue);
    }

    public CobolNum set(long l, int d, boolean roundIfNeeded) {
        // The unscaled long is divided by the scale factor for d in double arithmetic and narrowed
        // once at the end; roundIfNeeded has no effect here.
        flValue = (float) ((double) l / factDouble[d]);
        return this;
    }

    public CobolNum set(BigCobolDec bcd) {
        // Narrowing to float loses digits beyond float precision, and a magnitude above
        // Float.MAX_VALUE becomes infinity, which isOverflow then reports.
        flValue = (float) (bcd.doubleValue());
        return this;
    }

    public CobolNum set(double d) {
        flValue = (float) d;
        return this;
    }

    public CobolNum set(float f) {
        flValue = f;
        return this;
    }

    public CobolNum set(CobolNum p, boolean roundIfNeeded,
            boolean initialExecution) {
        // Every participant type is read through its own floatValue, so the rounding and
        // initial-execution flags change nothing for a float target.
        return set(p.floatValue());
    }

    public CobolNum add(CobolNum p) {
        // A FLOAT operand keeps float arithmetic; the other types are read as double so a LONG or
        // BIGDEC operand is not first rounded to float precision.
        switch (p.type) {
        case DOUBLE:
        case BIGDEC:
        case LONG:
            return new CobolDouble(flValue + p.doubleValue());
        case FLOAT:
            return new CobolFloat(flValue + p.floatValue());
        }
        return null;
    }

    public void addToMe(short s) {
        // The compound assignment converts the sum back to float implicitly.
        flValue += s;
    }

    public void subFromMe(short s) {
        flValue -= s;
    }

    public void multiplyByMe(short s) {
        flValue *= s;
    }

    public void divideIntoMe(boolean checkDivide, short s) {
        flValue /= s;
    }

    public void divideIntoMeByZero(boolean checkDivide)
            throws com.veltera.rts.DivideByZeroException {
        // CHECKDIV_PROPERTY selects how a division by zero is handled
        switch (checkDivide ? CHECKDIV_PROPERTY : 0) {
        case -3:
            Factory.log("CHECK DIVIDE: detected divide by 0 assumed divide by 1");
            return;
        case -2:
            Factory.log("CHECK DIVIDE: detected divide by 0 assumed result is 0");
            flValue = 0;
            return;
        case -1:
            Factory.log("CHECK DIVIDE: detected divide by 0 assumend undefined result");
            // The sign of the infinity follows the dividend; a zero dividend, including -0.0f,
            // gives positive infinity because neither compares below 0.
            if (flValue < 0) {
                flValue = Float.NEGATIVE_INFINITY;
            } else {
                flValue = Float.POSITIVE_INFINITY;
            }
            return;
        case 1:
            throw new DivideByZeroException();
        case 2:
            flValue = 0;
            return;
        case 3:
            return;
        // Reached when checkDivide is false or the property holds any value not listed above.
        default:
            if (flValue < 0) {
                flValue = Float.NEGATIVE_INFINITY;
            } else {
                flValue = Float.POSITIVE_INFINITY;
            }
        }
    }

    public void addToMe(int i) {
        flValue += i;
    }

    public void subFromMe(int i) {
        flValue -= i;
    }

    public void multiplyByMe(int i) {
        flValue *= i;
    }

    public void divideIntoMe(boolean checkDivide, int i) {
        flValue /= i;
    }

    public void addToMe(long l) {
        // The long is converted to float before the addition, so large magnitudes are already
        // rounded, e.g. 16777217 becomes 16777216.
        flValue += l;
    }

    public void subFromMe(long l) {
        flValue -= l;
    }

    public void multiplyByMe(long l) {
        flValue *= l;
    }

    public void divideIntoMe(boolean checkDivide, long l) {
        flValue /= l;
    }

    /**
     * Returns a new object; unlike addToMe, this value is not changed.
     */
    public CobolNum add1() {
        return new CobolFloat(flValue + 1);
    }

    public CobolNum subtract(CobolNum p) {
        switch (p.type) {
        case DOUBLE:
        case BIGDEC:
        case LONG:
            return new CobolDouble(flValue - p.doubleValue());
        case FLOAT:
            return new CobolFloat(flValue - p.floatValue());
        }
        return null;
    }

    public CobolNum subtract1() {
        return new CobolFloat(flValue - 1);
    }

    public CobolNum multiply(CobolNum p) {
        switch (p.type) {
        case DOUBLE:
        case BIGDEC:
        case LONG:
            return new CobolDouble(flValue * p.doubleValue());
        case FLOAT:
            return new CobolFloat(flValue * p.floatValue());
        }
        return null;
    }

    public CobolNum multiply36(CobolNum p) {
        // alla variabile CobolFloat non consendiamo 36 cifre, e quindi 
        // viene usata la moltiplicazione semplice
        return multiply(p);
    }

    public CobolNum divide(boolean checkDivide, CobolNum p, int scale,
            boolean hasRounded) {
        // LONG and FLOAT divisors go through divideFloat with the divisor's float value; DOUBLE
        // and BIGDEC use divideDouble so the divisor keeps double precision.
        switch (p.type) {
        case LONG:
        case FLOAT:
            return divideFloat(checkDivide, this.flValue, p.floatValue(),
                    scale, hasRounded);
        case DOUBLE:
        case BIGDEC:
            return divideDouble(checkDivide, this.flValue, p.doubleValue(),
                    scale, hasRounded);
        }

        return null;
    }

    public void toCobolByteArray(byte[] dest, int destLen, byte[] en) {
        byte[] xx;
        // The display form is Float.toString text, e.g. "1.5". It is encoded with
        // CobolVar.encoding, or the platform default if that name is unsupported. It is cut to
        // destLen or padded with EncBytes.C_SPACE, so destLen 5 gives "1.5" plus two spaces.
        String yy = Float.toString(flValue);
        try {
            xx = yy.getBytes(com.veltera.types.CobolVar.encoding);
        } catch (java.io.UnsupportedEncodingException e) {
            xx = yy.getBytes();
        }
        if (xx.length >= destLen) {
            System.arraycopy(xx, 0, dest, 0, destLen);
        } else {
            System.arraycopy(xx, 0, dest, 0, xx.length);
            for (int i = xx.length; i < destLen; i++) {
                dest[i] = EncBytes.C_SPACE;
            }
        }
    }

    public int toByteArray(byte dest[]) {
        // Going through bigCobDecValue means infinity and NaN serialize as OVERFLOW_BD.
        return this.bigCobDecValue().toByteArray(dest,
                NumericVar.encoded_digits);
    }

    public boolean isOverflow(CobolNum p, int virtualScale) {
        // NaN compares false with every number, so the explicit isNaN test is needed before the
        // range checks. LONG targets are checked against factMin/factMax at virtualScale, BIGDEC
        // against plus or minus factDouble, and FLOAT or DOUBLE targets only for non-finite
        // values.
        switch (p.type) {
        case com.veltera.types.CobolNum.LONG:
            if (Float.isInfinite(flValue) || Float.isNaN(flValue)) {
                return true;
            }
            if (flValue < 0) {
                return flValue < factMin[virtualScale];
            } else {
                return flValue > factMax[virtualScale];
            }
        case com.veltera.types.CobolNum.BIGDEC:
            if (Float.isInfinite(flValue) || Float.isNaN(flValue)) {
                return true;
            }
            if (flValue < 0) {
                return flValue < -factDouble[virtualScale];
            } else {
                return flValue > factDouble[virtualScale];
            }
        case com.veltera.types.CobolNum.FLOAT:
        case com.veltera.types.CobolNum.DOUBLE:
            if (Float.isInfinite(flValue) || Float.isNaN(flValue)) {
                return true;
            }
        }
        return false;
    }

    public boolean isOverflowByte(CobolNum p, int bytes, boolean isSigned) {
        // Only infinity or NaN counts here; bytes and isSigned are not consulted.
        if (Float.isInfinite(flValue) || Float.isNaN(flValue)) {
            return true;
        }
        return false;
    }

    public int compareTo(CobolNum p) {
        // Non-float operands are compared in double so they are not narrowed to float; the sign of
        // the difference goes to evalCompare.
        switch (p.type) {
        case DOUBLE:
        case LONG:
        case BIGDEC:
            return evalCompare(this.doubleValue() - p.doubleValue());
        case FLOAT:
            return evalCompare(this.flValue - p.floatValue());
        }
        return 0;
    }

    public int compareTo(long lnValue, int lnScale) {
        return evalCompare(flValue - floatValue(lnValue, lnScale));
    }

    public long getUnscaledLong(boolean[] overflow) {
        // The integer-part digits are computed first so a result exists even when the precision
        // test sets the overflow flag. If the value fits in 18 digits, it is recomputed at its own
        // scale. A negative scale is multiplied back by fact[-vscale], e.g. unscaled 15 at scale
        // -2 returns 1500 when fact[2] is 100.
        long unscaledValue = this.bigCobDecValue()
                .setScale(0).unscaled18Digits(0);
        overflow[0] = this.bigCobDecValue().precision() > 18;
        if (!overflow[0]) {
            int vscale = this.bigCobDecValue().scale();
            unscaledValue = this.bigCobDecValue()
                    .unscaled18Digits(vscale);
            if (vscale < 0) {
                unscaledValue *= fact[-vscale];
            }
        }
        return unscaledValue;
    }

    /**
     * Receives the overflow flag that the no-argument overload discards; it is static, so one
     * array serves all instances.
     */
    private static boolean[] dummy = new boolean[1];

    public long getUnscaledLong() {
        return getUnscaledLong(dummy);
    }

    public void toBinaryByteArray(com.veltera.rts.Memory mem, int mo, int sz) {
        // Writes the low sz bytes of the IEEE 754 bit pattern, most significant first, with the
        // low byte written last. With sz 4, 1.0f produces 3F 80 00 00.
        int i = Float.floatToIntBits(flValue);
        for (int z = sz - 1; z > 0; z--) {
            mem.put(mo++, (byte) (i >>> (z << 3)));
        }
        mem.put(mo, (byte) (i & 255));
    }

    public void toBinaryByteArray(byte dest[], int destOff, int maxLen) {
        int i = Float.floatToIntBits(flValue);
        for (int z = maxLen - 1; z > 0; z--) {
            dest[destOff++] = (byte) (i >>> (z << 3));
        }
        dest[destOff] = (byte) (i & 255);
    }

    /**
     * A float has no fixed digit count, byte width or scale, so this method and the next four keep
     * flValue unchanged.
     */
    public void setSizeDigit(int maxVa, int maxDe) {
    }

    public void setSizeByteUnsigned(int maxLen) {
    }

    public void setSizeByteSigned(int maxLen) {
    }

    public void setScale(int scale, boolean round, boolean initialExecution) {
    }

    public final void roundUpIfNeeded(int scale) {
    }

    /**
     * Reports -1 in place of a scale, because a float has no fixed decimal scale; precision does
     * the same.
     */
    public int scale() {
        return -1;
    }

    public int precision() {
        return -1;
    }

    public int signum() {
        // Math.signum gives -1, 0 or 1, or NaN for NaN, which the int cast turns into 0.
        return (int) Math.signum(this.flValue);
    }

    public void negateMe() {
        this.flValue = -flValue;
    }

    public CobolNum negate() {
        return new CobolFloat(-this.flValue);
    }

    public void shift(int vscale) {
        // A negative vscale divides by the factor for -vscale and a positive one multiplies, e.g.
        // vscale -2 divides by fact[2].
        if (vscale < 0) {
            this.flValue /= fact[-vscale];
        } else {
            this.flValue *= fact[vscale];
        }
    }

    public String toString() {
        return Float.toString(flValue);
    }

    public int shortValue() {
        // Java narrows float to short through int, so the value is truncated toward zero and then
        // wrapped, e.g. 40000.7f gives -25536.
        return (short) this.flValue;
    }

    public int intValue() {
        return (int) this.flValue;
    }

    public long longValue() {
        return (long) this.flValue;
    }

    public int shortValue(boolean b) {
        if (b) {
            // Math.round rounds half up toward positive infinity, so 2.5f gives 3 but -2.5f gives
            // -2.
            return (short) Math.round(this.flValue);
        }
        return (short) this.flValue;
    }

    public int intValue(boolean b) {
        if (b) {
            return Math.round(this.flValue);
        }
        return (int) this.flValue;
    }

    public long longValue(boolean b) {
        if (b) {
            // Widening to double makes Math.round return a long instead of an int.
            return Math.round((double) this.flValue);
        }
        return (long) this.flValue;
    }

    public CobolNum integerFunc() {
        // floor rounds toward negative infinity, e.g. -2.5 becomes -3, while integerPart below
        // truncates toward zero and gives -2.
        return new CobolFloat((float) Math.floor(this.flValue));
    }

    public CobolNum integerPart() {
        if (flValue < 0) {
            return new CobolFloat((float) Math.ceil(flValue));
        }
        return new CobolFloat((float) Math.floor(flValue));
    }


}
