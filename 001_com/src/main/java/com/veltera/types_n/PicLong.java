/*
 * Keeps a signed 64-bit binary integer in eight bytes of runtime memory, high byte first, with a
 * copy in theValue.lnUnscValue. Setters store the full long with no narrowing. Arithmetic reads
 * the current value from memory, updates the cache and writes the result back. Unlike the
 * four-byte type, reads and writes accept a null memory: writes are skipped, and reads fall back
 * to the value field, or to 0 when that is null as well.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public class PicLong extends NumericVar {
	   private static final long serialVersionUID = 123L;


   long u_max = Long.MAX_VALUE;

   /**
    * Read by getLongFromMem as the source of the number only when no memory is given.
    */
   CobolNum value;

   public PicLong(Memory mem, int pos, int iDigit, int[] subsValue, int[] maxSubsValue, String name,boolean decPointIsComma) {
       // The size is fixed at eight bytes and the scale at 0; with memory present, the cache is
       // filled from the stored bytes.
       super(mem, pos, bDigits(8,iDigit, 0), 0, true, 8,subsValue, maxSubsValue, name,decPointIsComma);
       if(mem!=null) { updateCache(mem, theValue); }
   }

   public PicLong(CobolVar segment, int pos, int iDigit, int[] subsValue, int[] maxSubsValue, String name, boolean decPointIsComma) {
       super(segment, pos, bDigits(8,iDigit, 0), 0, true, 8,subsValue, maxSubsValue, name,decPointIsComma);
   }

   int getAlphaBuffSize() {
       return (XLEN[8] + 1);

   }

   void updateMemory(Memory mem, CobolNum value) {
       internalSet(mem, value.getUnscaledLong());
   }

   void updateMemory(Memory mem) {
       internalSet(mem, num().getUnscaledLong());
   }

   protected void internalSet(final Memory mem, long val) {
	   // With no memory the write is skipped, so only the cache keeps a value given to a setter.
	   if(mem==null) { return; }
       int pos = curOffset;
       // Each cast keeps the low 8 bits of the shifted value, so all 64 bits are written from the
       // top: 258 is stored as 00 00 00 00 00 00 01 02.
       mem.put(pos++, (byte) (val >>> 56));
       mem.put(pos++, (byte) (val >>> 48));
       mem.put(pos++, (byte) (val >>> 40));
       mem.put(pos++, (byte) (val >>> 32));
       mem.put(pos++, (byte) (val >>> 24));
       mem.put(pos++, (byte) (val >>> 16));
       mem.put(pos++, (byte) (val >>> 8));
       mem.put(pos, (byte) val);
   }

   void updateCache(Memory mem, CobolNum cn) {
       cn.set(getLongFromMem(mem), decLen);
   }

   public void defaultInitialize() {
       // All-zero bytes read as 0 in either byte order, so the subclass inherits this.
       getMemory().fill(curOffset, end,(byte)0x00);
       theValue.lnUnscValue = 0l;
   }

   protected long getLongFromMem(final Memory mem) {
	   long l = 0;
	   if(mem!=null) {
        int pos = curOffset;
        // Each byte is widened to long before shifting, because an int shift by 32 or more uses
        // the count modulo 32 and would mix bytes; eight FF bytes read as -1.
        l = ((long) (mem.get(pos++) & 0xFF) << 56)
                | ((long) (mem.get(pos++) & 0xFF) << 48)
                | ((long) (mem.get(pos++) & 0xFF) << 40)
                | ((long) (mem.get(pos++) & 0xFF) << 32)
                | ((long) (mem.get(pos++) & 0xFF) << 24)
                | ((long) (mem.get(pos++) & 0xFF) << 16)
                | ((long) (mem.get(pos++) & 0xFF) << 8)
                | ((long) (mem.get(pos) & 0xFF));
	   } else if(value!=null) {
			 l = value.getUnscaledLong(); 
			 }
        return l;

   }

   /**
    * Set the internal value to the number specified. Only integer numbers can be passed.
    * 
    * @param lnUnscValue
    *            unscaled value to be assigned to the variable
    */
@Override
public boolean set(long lnUnscValue) {
    // Memory is written first and the cache second, both with the full 64 bits, so nothing is
    // narrowed here.
    internalSet(memory.getMemory(), lnUnscValue);
    theValue.lnUnscValue = lnUnscValue;

return false;
}

@Override
public boolean set(long from, int fromDec, boolean roundIfNeeded, boolean checkOverFlow) {

    // A true return means overflow was found, and nothing is stored.
    if (checkOverFlow && CobolNum.isLongOverflowByte(from, len, signed, fromDec - decLen))
       return true;

       // Decimals in the source are removed by dividing by CobolNum.fact[fromDec], either
       // truncated or rounded first through roundUpIfNeeded.
       if (fromDec != 0) {
           if (roundIfNeeded) {
               from = CobolNum.roundUpIfNeeded(from, fromDec) / CobolNum.fact[fromDec];
           } else {
               from = from / CobolNum.fact[fromDec];
           }
       }

       internalSet(memory.getMemory(), from);
       theValue.lnUnscValue = from;

return false;
}

@Override
public boolean set(CobolNum from, boolean roundIfNeeded, boolean checkOverFlow) {

        if (checkOverFlow && from.isOverflowByte(theValue, len, signed))
            return true;
        theValue.lnUnscValue = from.longValue(roundIfNeeded);
        internalSet(memory.getMemory(), theValue.lnUnscValue);

    return false;
}

@Override
public void addToMe(long fromUnscaled) {
    final Memory mem = memory.getMemory();
    // The sum is done in long arithmetic and wraps at 64 bits.
    theValue.lnUnscValue = getLongFromMem(mem) + fromUnscaled;
    internalSet(mem, theValue.lnUnscValue);
}


@Override
public void subFromMe(long fromUnscaled) {
    final Memory mem = memory.getMemory();
    theValue.lnUnscValue = getLongFromMem(mem) - fromUnscaled;
    internalSet(mem, theValue.lnUnscValue);
}


@Override
public void multiplyByMe(long mulBy) {
    final Memory mem = memory.getMemory();
    theValue.lnUnscValue = getLongFromMem(mem) * mulBy;
    internalSet(mem, theValue.lnUnscValue);
}


@Override
public void divideIntoMe(boolean useReminder, long mulBy) {
    final Memory mem = memory.getMemory();
    // Dividing a long by zero would throw ArithmeticException, so that case goes through theValue;
    // any other divisor truncates toward zero, so -9 / 4 stores -2.
    if (mulBy == 0) {
        // a zero divisor is handled by CobolNum
        theValue.set(getLongFromMem(mem));
        theValue.divideIntoMe(useReminder, mulBy);
        internalSet(mem, theValue.longValue());

    } else {
        internalSet(mem, getLongFromMem(mem) / mulBy);
    }
}



}
