/*
 * Represents a whole number held in the inherited lnUnscValue of CobolVP18, with the scale fixed
 * at 0. Assignments from other types truncate or round to an integer. The short, int and long
 * in-place operations change lnUnscValue with long arithmetic, and every zero divisor goes to
 * divideIntoMeByZero, which applies CHECKDIV_PROPERTY. Binary operations switch on the operand's
 * type tag: LONG and BIGDEC go to inherited exact helpers such as addLn and divideBd, while DOUBLE
 * and FLOAT build a floating result through noo. The digit and byte size methods trim the stored
 * value through the fact and factBytes tables.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.DivideByZeroException;
import com.veltera.rts.Factory;
import com.veltera.rts.VelteraRuntimeException;

/**
 * Integer numeric value (scale 0) represented using a java long.
 */
public class CobolInt extends CobolVP18 {
    /**
     * Passes scale 0 to CobolVP18; setScale below accepts no other scale.
     */
    public CobolInt(long l) {
        super(l, 0);
    }

    public CobolNum set(long lv, int ascale, boolean roundIfNeeded) {
        //calcola il valore unscaled...
        lnUnscValue = computeUnscValue(lv, ascale, 0, roundIfNeeded, true);

        return this;
    }

    public CobolNum set(BigCobolDec bcd) {
        lnUnscValue = bcd.unscaled18Digits(0);
        return this;
    }

    public CobolNum set(double dv) {
        // Java's double-to-long cast truncates toward zero, turns NaN into 0 and clamps huge
        // magnitudes to Long.MIN_VALUE or Long.MAX_VALUE.
        lnUnscValue = (long) dv;
        return this;
    }

    public CobolNum set(CobolNum pv, boolean roundIfNeeded,
            boolean initialExecution) {
        // LONG sources go through the scaled-long set. For BIGDEC sources, initialExecution
        // selects longValue rather than unscaled18Digits(0), and when rounding is wanted both read
        // after setScale(0, 1). A type outside the four cases leaves the value unchanged.
        switch (pv.type) {
        case LONG:
            return set(pv.lnUnscValue, pv.scale(), roundIfNeeded);
        case BIGDEC:
            if (initialExecution) {
                if (roundIfNeeded) {
                    lnUnscValue = pv.bigCobDecValue()
                            .setScale(0, 1)
                            .longValue();
                } else {
                    lnUnscValue = pv.bigCobDecValue()
                            .longValue();
                }
            } else {
                if (roundIfNeeded) {
                    lnUnscValue = pv.bigCobDecValue()
                            .setScale(0, 1)
                            .unscaled18Digits(0);
                } else {
                    lnUnscValue = pv.bigCobDecValue()
                            .unscaled18Digits(0);
                }
            }
            return this;
        case DOUBLE:
            // The cast truncates; rounding then adds or subtracts one when the dropped fraction
            // reaches a half, e.g. 2.5 gives 3 and -2.5 gives -3.
            lnUnscValue = (long) pv.doubleValue();
            if (roundIfNeeded) {
                if (pv.doubleValue() > 0) {
                    if (pv.doubleValue()-lnUnscValue >= 0.5)
                        lnUnscValue++;
                } else {
                    if (pv.doubleValue()-lnUnscValue <= -0.5)
                        lnUnscValue--;
                }
            }
            return this;
        case FLOAT:
            lnUnscValue = (long) pv.floatValue();
            if (roundIfNeeded) {
                if (pv.floatValue() > 0) {
                    if (pv.floatValue()-lnUnscValue >= 0.5)
                        lnUnscValue++;
                } else {
                    if (pv.floatValue()-lnUnscValue <= -0.5)
                        lnUnscValue--;
                }
            }
            return this;
        }
        return this;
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
            lnUnscValue = 0;
            return;
        case -1:
            Factory.log("CHECK DIVIDE: detected divide by 0 assumend undefined result");
            lnUnscValue = Long.MAX_VALUE;
            return;
        case 1:
            throw new DivideByZeroException();
        case 2:
            lnUnscValue = 0;
            return;
        case 3:
            return;
        default:
            lnUnscValue = Long.MAX_VALUE;
        }
    }

    public CobolNum add(CobolNum pv) {
        // For DOUBLE and FLOAT this value is turned into a floating number by dividing by
        // factDouble[lnScale]; the float cast makes noo build a float-typed result.
        switch (pv.type) {
        case LONG:
            return addLn(lnUnscValue, lnScale, pv.lnUnscValue, pv.scale());
        case BIGDEC:
            return addBd(new BigCobolDec(lnUnscValue, lnScale), pv
                    .bigCobDecValue());
        case DOUBLE:
            return com.veltera.types.CobolNum.noo(lnUnscValue
                    / factDouble[lnScale] + pv.doubleValue());

        case FLOAT:
            return com.veltera.types.CobolNum.noo((float) (lnUnscValue
                    / factDouble[lnScale] + pv.floatValue()));
        }
        return this;
    }

    public void addToMe(short sv) {
        // The current value is kept as a long (also in the int overloads), so no high bits are
        // dropped before the arithmetic.
        lnUnscValue = lnUnscValue + sv;
    }

    public void subFromMe(short sv) {
        lnUnscValue = lnUnscValue - sv;
    }

    public void multiplyByMe(short sv) {
        lnUnscValue = lnUnscValue * sv;
    }

    public void divideIntoMe(boolean checkDivide, short sv) {
        // A nonzero divisor uses Java integer division, which truncates toward zero, e.g. -7 / 2
        // gives -3.
        if (sv == 0)
            divideIntoMeByZero(checkDivide);
        else
            lnUnscValue = lnUnscValue / sv;
    }

    public void addToMe(int iv) {
        lnUnscValue = lnUnscValue + iv;
    }

    public void subFromMe(int iv) {
        lnUnscValue = lnUnscValue - iv;
    }

    public void multiplyByMe(int iv) {
        lnUnscValue = lnUnscValue * iv;
    }

    public void divideIntoMe(boolean checkDivide, int iv) {
        if (iv == 0)
            divideIntoMeByZero(checkDivide);
        else
            lnUnscValue = lnUnscValue / iv;
    }

    public void addToMe(long lv) {
        lnUnscValue += lv;
    }

    public void subFromMe(long lv) {
        lnUnscValue -= lv;
    }

    public void multiplyByMe(long lv) {
        lnUnscValue *= lv;
    }

    public void divideIntoMe(boolean checkDivide, long lv) {
        if (lv == 0)
            divideIntoMeByZero(checkDivide);
        else
            lnUnscValue = lnUnscValue / lv;
    }

    /**
     * Returns a new number from addLn; this object is not changed, unlike addToMe.
     */
    public CobolNum add1() {
        return addLn(lnUnscValue, lnScale, 1, 0);
    }

    public CobolNum subtract(CobolNum pv) {
        switch (pv.type) {
        case LONG:
            // Subtraction is done as addition of the operand with its unscaled value negated,
            // keeping the operand's scale.
            return addLn(lnUnscValue, lnScale, (-pv.lnUnscValue), pv.scale());
        case BIGDEC:
            return addBd(new BigCobolDec(lnUnscValue, lnScale), pv
                    .bigCobDecValue().negate());
        case DOUBLE:
            return com.veltera.types.CobolNum.noo(lnUnscValue
                    / factDouble[lnScale] - pv.doubleValue());

        case FLOAT:
            return com.veltera.types.CobolNum.noo((float) (lnUnscValue
                    / factDouble[lnScale] - pv.floatValue()));
        }
        return null;
    }

    public CobolNum subtract1() {
        return addLn(lnUnscValue, lnScale, -1, 0);
    }

    public CobolNum multiply(CobolNum pv) {
        switch (pv.type) {
        case LONG:
            return multiplyLn(lnUnscValue, lnScale, pv.lnUnscValue, pv.scale());
        case BIGDEC:
            return multiplyBd(new BigCobolDec(lnUnscValue, lnScale), pv
                    .bigCobDecValue());
        case DOUBLE:
            return com.veltera.types.CobolNum.noo(lnUnscValue
                    / factDouble[lnScale] * pv.doubleValue());

        case FLOAT:
            return com.veltera.types.CobolNum.noo((float) (lnUnscValue
                    / factDouble[lnScale] * pv.floatValue()));
        }
        return null;
    }

    public CobolNum divide(boolean checkDivide, CobolNum pv, int ascale,
            boolean hasRounded) {
        // ascale and hasRounded only affect the LONG and BIGDEC paths; floating divisors give a
        // floating result of plain division.
        switch (pv.type) {
        case LONG:
            return divideLn(checkDivide, lnUnscValue, lnScale, pv.lnUnscValue,
                    pv.scale(), ascale, hasRounded);
        case BIGDEC:
            return divideBd(checkDivide, new BigCobolDec(lnUnscValue, lnScale),
                    pv.bigCobDecValue(), ascale, hasRounded);
        case DOUBLE:
            return com.veltera.types.CobolNum.noo(lnUnscValue
                    / factDouble[lnScale] / pv.doubleValue());
        case FLOAT:
            return com.veltera.types.CobolNum.noo((float) (lnUnscValue
                    / factDouble[lnScale] / pv.floatValue()));
        }

        return null;
    }

    public int compareTo(CobolNum pv) {
        // Floating operands are compared through BigCobolDec rather than double, so this long
        // value is not narrowed to double precision.
        switch (pv.type) {
        case LONG:
            return compareLn(lnUnscValue, lnScale, pv.lnUnscValue, pv.scale());
        case BIGDEC:
        case DOUBLE:
        case FLOAT:
            return compareBd(new BigCobolDec(lnUnscValue, lnScale), pv
                    .bigCobDecValue());

        }

        return 0;
    }

    public int compareTo(long lnValue, int lnScale) {
        return compareLn(lnUnscValue, this.lnScale, lnValue, lnScale);
    }

    public CobolNum max(CobolNum p) {
        // p is returned only when this value is strictly smaller, so a tie returns this; both
        // results are existing objects.
        switch (p.type) {
        case LONG:
            return (compareLn(lnUnscValue, lnScale, p.lnUnscValue, p.scale())<0?
                    p :
                    this);
        case BIGDEC:
        case DOUBLE:
        case FLOAT:
            return (compareBd(new BigCobolDec(lnUnscValue, lnScale), p
                    .bigCobDecValue())<0? p : this);
        }
        return null;
    }

    public long getUnscaledLong(boolean[] overflow) {
        // An integer stored in a long always fits this contract, so the overflow flag is cleared.
        overflow[0] = false;
        return this.lnUnscValue;
    }

    /**
     * This method returns the unscaled long value.
     */
    public long getUnscaledLong() {
        return this.lnUnscValue;
    }

    public void setSizeDigit(int maxVa, int maxDe) {
        // The remainder keeps only the low maxVa + maxDe digits and Java's % keeps the sign, e.g.
        // with fact[3] as 1000, 12345 becomes 345 and -12345 becomes -345.
        lnUnscValue = lnUnscValue % fact[maxVa + maxDe];
    }

    public void setSizeByteUnsigned(int maxLen) {
        //calcoliamo la maschera
        lnUnscValue = lnUnscValue & factBytes[maxLen][0];
    }

    public void setSizeByteSigned(int maxLen) {
        //calcoliamo la maschera per la cancellazione del segno
        if ((lnUnscValue & factBytes[maxLen][3]) == 0) {
            lnUnscValue = lnUnscValue & factBytes[maxLen][1];
        } else {
            lnUnscValue = lnUnscValue & factBytes[maxLen][1];
            //calcoliamo la maschera per il segno
            lnUnscValue = lnUnscValue | factBytes[maxLen][2];
        }
    }
    
    public void setScale(int participantScale, boolean hasRounded) {
        // Any scale other than 0 throws VelteraRuntimeException with code 3; hasRounded has no
        // effect.
        if (participantScale != 0)
            throw new VelteraRuntimeException(
                    3,
                    "CobolInt scale != 0: "+participantScale);
    }
    
    public int scale() {
        return 0;
    }

    public int precision() {
        // The digit count comes from the inherited getNumDigits applied to the unscaled value.
        return getNumDigits(lnUnscValue);
    }

    public int signum() {
        if (lnUnscValue > 0)
            return 1;
        else if (lnUnscValue == 0)
            return 0;
        return -1;
    }

    public void negateMe() {
        lnUnscValue = -lnUnscValue;
    }

    public CobolNum negate() {
        // Builds a new number through noo and leaves this one unchanged, unlike negateMe.
        return com.veltera.types.CobolNum.noo(-lnUnscValue, lnScale);
    }

    public String toString() {
        // Gives plain decimal digits, with a leading minus for negative values.
        return new StringBuffer().append(lnUnscValue).toString();
    }
    public double doubleValue() {
        return (double) lnUnscValue;
    }
    public float floatValue() {
        return (float) lnUnscValue;
    }
    public int shortValue() {
        return (short) lnUnscValue;
    }
    public int intValue() {
        return (int) lnUnscValue;
    }
    public long longValue() {
        return lnUnscValue;
    }
    /**
     * The value is already whole, so the rounded flag changes nothing in this overload and the
     * next two.
     */
    public final int shortValue(boolean rounded) {
        return (short) lnUnscValue;
    }
    public final int intValue(boolean rounded) {
        return (int) lnUnscValue;
    }
    public final long longValue(boolean rounded) {
        return lnUnscValue;
    }
    public com.veltera.math.BigCobolDec bigCobDecValue() {
        return com.veltera.math.BigCobolDec.valueOf(lnUnscValue, lnScale);
    }

    public int toByteArray(byte dest[]) {
        return toByteArray(lnUnscValue, lnScale, dest);
    }
    public boolean isOverflow(CobolNum p, int virtualScale) {
        switch (p.type) {
        case LONG:
            // effettuo i confronti in base al valore della parte decimale e dell'eventuale parte 'virtuale' chiamata virtualscale.
            // se il valore della parte decimale + virtualScale supera i 18 digits, si scarta l'overflow dato che le digits sono al max 18.
            int lnDecValue;
            // LONG and BIGDEC targets run the same test. It is skipped when the combined scale
            // exceeds 18; otherwise the value is compared with factMin or factMax at that index.
            if ((lnDecValue = (virtualScale + this.lnScale)) > 18)
                return false;
            if (lnUnscValue < 0) {
                return (lnUnscValue < factMin[lnDecValue]);
            } else {
                return (lnUnscValue > factMax[lnDecValue]);
            }
        case BIGDEC:
            // effettuo i confronti in base al valore della parte decimale e dell'eventuale parte 'virtuale' chiamata virtualscale.
            // se il valore della parte decimale + virtualScale supera i 18 digits, si scarta l'overflow dato che le digits sono al max 18.
            if ((lnDecValue = (virtualScale + this.lnScale)) > 18)
                return false;
            if (lnUnscValue < 0) {
                return (lnUnscValue < factMin[lnDecValue]);
            } else {
                return (lnUnscValue > factMax[lnDecValue]);
            }
        case DOUBLE:
            //CobolDouble
        case FLOAT:
            // non possono dare overflow dato che le digits del decimale sono al max 18.
            return false;
        }
        return false;
    }

    public boolean isOverflowByte(CobolNum p, int bytes, boolean isSigned) {
        switch (p.type) {
        case LONG:
        case BIGDEC:
            // Widths up to 8 bytes are checked against entry [1] of the row when signed and entry
            // [0] when unsigned, mirrored for negative values. Wider fields hold any long, so they
            // never report overflow.
            if (bytes <= 8) {
                if (lnUnscValue < 0) {
                    if (isSigned) {
                        return (lnUnscValue < -factBytes[bytes][1]);
                    } else {
                        return (lnUnscValue < -factBytes[bytes][0]);
                    }
                } else {
                    if (isSigned) {
                        return (lnUnscValue > factBytes[bytes][1]);
                    } else {
                        return (lnUnscValue > factBytes[bytes][0]);
                    }
                }
            } else
                return false;
        case DOUBLE:
            //CobolDouble
            
        case FLOAT:
            // non possono dare overflow dato che le digits del decimale sono al max 18.
            return false;
        }
        return false;
    }


    public java.math.BigDecimal bigDecimalValue() {
        // BigDecimal.valueOf(unscaled, scale) means unscaled times ten to the minus scale, e.g. 42
        // at scale 0 is 42.
        return java.math.BigDecimal.valueOf(lnUnscValue, lnScale);
    }


}
