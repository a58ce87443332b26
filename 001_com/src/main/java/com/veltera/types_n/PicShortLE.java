/*
 * Holds the same two-byte signed field as PicShort but puts the low byte first. Only internalSet
 * and getLongFromMem change, so every setter and arithmetic method inherited from PicShort reads
 * and writes little-endian bytes.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.rts.Native;

public class PicShortLE extends PicShort implements Native{
  private static final long serialVersionUID = 123L;
  public PicShortLE(Memory mem, int offset, int len, int[] occ, int[] oc,
      String picture, boolean canExpand) {
    super(mem, offset, len, occ, oc, picture, canExpand);
  }
  public PicShortLE(CobolVar buff, int offset, int len, int[] occ, int[] oc,
      String picture, boolean canExpand) {
    super(buff, offset, len, occ, oc, picture, canExpand);
  }
  // little-endian: low byte first
  protected void internalSet(Memory b, long value) {
    int c= curOffset;
    b.put(c++, (byte)value);	// equal to: (buffer[c++]) = (byte)value;
    b.put(c  , (byte)(value >>> 8));
  }
  protected long getLongFromMem(Memory b) { 
  	 int c= curOffset;
  	 // For example, the bytes 0xFE 0xFF decode to -2 after the short cast.
  	 return (short)((((short)b.get(c++)) & 255) |
        ( ((short)b.get(c  ) & 255) << 8));
  }
}
