/*
 * A display numeric field that keeps all of PicDisplayN's storage, sign handling and conversion
 * and changes only toString, which returns the characters exactly as held in memory.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;

/**
 * <p>Title: PicDisplayNLZ</p>
 *
 * <p>Description: PIC 9 usage DISPLAY whose string form is the raw field contents</p>
 */
public final class PicDisplayNLZ
  extends PicDisplayN
{
  private static final long serialVersionUID = 123L;

  public PicDisplayNLZ(Memory memory, int offset, int intPic,
		int decPic, boolean signed, int[] pr_length_jnr,
		final int[] pr_length_int_jnr, final String pr_signs,int encoding, boolean signSeparated,
        boolean signLeading, boolean lenInBytes)
  {
	  super(memory,offset,intPic, decPic, signed, pr_length_jnr,pr_length_int_jnr,pr_signs,encoding, signSeparated, signLeading, lenInBytes);
  }

  public PicDisplayNLZ(CobolVar base, int offset, int intPic,
			int decPic, boolean signed, int[] pr_length_jnr,
			final int[] pr_length_int_jnr, final String pr_signs,int encoding, boolean signSeparated,
            boolean signLeading, boolean lenInBytes)
  {
	  super(base,offset,intPic,decPic,signed,pr_length_jnr,pr_length_int_jnr,pr_signs,encoding, signSeparated, signLeading, lenInBytes);
  }
  
  /**
   * @return the field contents as a string.
   */
  @Override
  public String toString()
  {
    char[] barr;
    // Reads the whole span from curOffset to end, so sign characters, embedded sign codes and
    // leading zeros all appear as stored.
    barr = PicN.byteToChar(getMemory(), curOffset, end - curOffset);
    return new String(barr);
  }
}
