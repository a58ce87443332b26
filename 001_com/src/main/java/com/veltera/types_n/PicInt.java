/*
 * Keeps a signed binary integer in four bytes of runtime memory, high byte first, with a copy in
 * the cached theValue. Every setter narrows its input to an int, puts it in theValue.lnUnscValue
 * and writes the same bits through internalSet, so memory and cache stay in step. The arithmetic
 * methods read the current value back from memory rather than from the cache before updating both.
 * All byte access goes through internalSet and getLongFromMem, so the little-endian subclass only
 * replaces those two methods.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public class PicInt extends NumericVar {
	 private static final long serialVersionUID = 123L;

 public PicInt(Memory memory, int pos, int iDigit, int[] subsValue,
                int[] maxSubsValue, String name, boolean decPointIsComma) {
    // The size is fixed at four bytes and the scale at 0, and bDigits derives the digit count from
    // that size and iDigit; when memory is given, the cache is loaded from the bytes already
    // there.
    super(memory, pos, bDigits(4, iDigit, 0), 0, true, 4, subsValue, maxSubsValue, name,
                decPointIsComma);
    if (memory != null) {
        updateCache(memory, theValue);
    }
 }

 public PicInt(CobolVar segment, int pos, int iDigit, int[] subsValue,
                int[] maxSubsValue, String name, boolean decPointIsComma) {
    super(segment, pos, bDigits(4, iDigit, 0), 0, true, 4, subsValue, maxSubsValue, name,
                decPointIsComma);
 }

 int getAlphaBuffSize() {
    return (XLEN[4] + 1);

 }

   void updateMemory(Memory mem, CobolNum val) {
    internalSet(mem, val.getUnscaledLong());
 }

   void updateMemory(Memory mem) {
    internalSet(mem, num().getUnscaledLong());
 }

 /**
  * Writes the low 32 bits of val from curOffset, high byte first; the byte casts drop higher bits,
  * so 0x100000001 is stored as 00 00 00 01.
  */
 protected void internalSet(final Memory mem, long val) {
    int pos = curOffset;
    mem.put(pos++, (byte) (val >>> 24));
    mem.put(pos++, (byte) (val >>> 16));
    mem.put(pos++, (byte) (val >>> 8));
    mem.put(pos, (byte) val);
 }

   void updateCache(Memory mem, CobolNum val) {
       // Loads the cache from the four stored bytes, read as a signed int.
       val.set(getLongFromMem(mem), decLen);
 }

 public void defaultInitialize() {
    // All-zero bytes read back as 0 in either byte order, so the little-endian subclass can
    // inherit this unchanged.
    getMemory().fill(curOffset, end, (byte) 0x00);
    theValue.lnUnscValue = 0;
 }

 // 4 bytes big endian, read as a signed int
 protected long getLongFromMem(final Memory mem) {
    int pos = curOffset;
    // Masking with 0xFF keeps each byte unsigned, and the top byte shifted into bit 31 in int
    // arithmetic sets the sign, so FF FF FF FE widens to -2.
    final long l = ((mem.get(pos++) & 0xFF) << 24)
        | ((mem.get(pos++) & 0xFF) << 16)
        | ((mem.get(pos++) & 0xFF) << 8) | (mem.get(pos) & 0xFF);
    return l;
 }

 /**
    * Set the internal value to the number specified. Only integer numbers can be passed.
    * 
    * @param unscaled
    *            unscaled value to be assigned to the variable
    */
@Override
public boolean set(long unscaled) {
 // The cast keeps only the low 32 bits, so 4294967297 is stored as 1; returning false reports no
 // overflow.
 theValue.lnUnscValue = (int)unscaled;
 internalSet(memory.getMemory(), theValue.lnUnscValue);
 return false;
}

@Override
public boolean set(long from, int fromDec, boolean roundIfNeeded, boolean checkOverFlow) {
    // Overflow is tested only when asked; a true return leaves both memory and cache unchanged.
    if (checkOverFlow && CobolNum.isLongOverflowByte(from, len, signed, fromDec - decLen))
        return true;

    // The scale is 0, so any fromDec decimals are removed by dividing by CobolNum.fact[fromDec];
    // this truncates, unless rounding is requested, in which case roundUpIfNeeded runs first.
    if (fromDec != 0) {
        if (roundIfNeeded) {
            from = CobolNum.roundUpIfNeeded(from, fromDec) / CobolNum.fact[fromDec];

        } else
            from = from / CobolNum.fact[fromDec];
    }
 theValue.lnUnscValue = (int)from;
 internalSet(memory.getMemory(), theValue.lnUnscValue);
return false;
}

@Override
public boolean set(CobolNum dpval, boolean roundIfNeeded, boolean checkOverflow) {
    if (checkOverflow && dpval.isOverflowByte(theValue, len, signed))
        return true;

    theValue.lnUnscValue = dpval.intValue(roundIfNeeded);

    internalSet(memory.getMemory(), theValue.lnUnscValue);
 return false;
}



@Override
public void addToMe(long fromUnscaled) {
 final Memory mem = memory.getMemory();
 // The sum is computed in int arithmetic and wraps at 32 bits: 2147483647 + 1 stores -2147483648.
 theValue.lnUnscValue = (int)getLongFromMem(mem) + (int)fromUnscaled;
 internalSet(mem, theValue.lnUnscValue);
}


@Override
public void subFromMe(long fromUnscaled) {
    final Memory mem = memory.getMemory();
    theValue.lnUnscValue = (int)getLongFromMem(mem) - (int)fromUnscaled;
    internalSet(mem, theValue.lnUnscValue);
}


@Override
public void multiplyByMe(long mulBy) {
    final Memory mem = memory.getMemory();
    // The product also wraps at 32 bits, because both operands are cast to int first.
    theValue.lnUnscValue = (int)getLongFromMem(mem) * (int)mulBy;
    internalSet(mem, theValue.lnUnscValue);
}


@Override
public void divideIntoMe(boolean useReminder, long mulBy) {
    final Memory mem = memory.getMemory();
    // Plain int division would throw ArithmeticException on zero, so only that case goes through
    // theValue; any other divisor truncates toward zero, so -7 / 2 stores -3.
    if (mulBy == 0) {
        // a zero divisor is handled by CobolNum
        theValue.set((int)getLongFromMem(mem));
        theValue.divideIntoMe(useReminder, (int)mulBy);
        internalSet(mem, theValue.intValue());

    } else {
        internalSet(mem, (int)getLongFromMem(mem) / (int)mulBy);
    }
}

}
