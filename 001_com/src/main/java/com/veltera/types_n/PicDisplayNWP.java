/*
 * Holds a display numeric field with scaling positions, where piLen digits of the logical value
 * are implied and never stored. The logical digit counts myIntLen and myDecLen size the cached
 * CobolNum and drive rounding and overflow in both set methods, while the stored width still
 * follows intLen and decLen. updateMemory shifts the scaling digits away before the parent writes
 * the characters, and updateCache shifts them back after the parent reads them, so the two must
 * stay inverse.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

/**
 * <p>Title: PicDisplayNWP</p>
 *
 * <p>Description: PIC 9 usage DISPLAY with scaling positions</p>
 */
public class PicDisplayNWP
  extends PicDisplayN
{
  private static final long serialVersionUID = 123L;
  private final short piLen;
  private final short myIntLen;
  private final short myDecLen;

  public PicDisplayNWP(Memory memory, int offset, int intPic,
		int decPic, boolean signed, int[] pr_length_jnr,
		int[] pr_length_int_jnr, String pr_signs,int encoding, boolean signSeparated,
        boolean signLeading, boolean lenInBytes, int scaleLevel)
  {
	super(memory,offset, intPic, decPic, signed, pr_length_jnr,pr_length_int_jnr,pr_signs,encoding, signSeparated, signLeading, lenInBytes);
    piLen = (short)scaleLevel;
    // A positive scale adds piLen integer positions and leaves no decimals; a negative one adds
    // -piLen decimal positions and no integer ones. Example: intLen 3 with scale 2 gives myIntLen
    // 5 and myDecLen 0, and decLen 3 with scale -2 gives myIntLen 0 and myDecLen 5.
    if (piLen > 0)
    {
      myIntLen = (short)(intLen + piLen);
      myDecLen = 0;
    }
    else if (piLen < 0)
    {
      myIntLen = 0;
      myDecLen = (short)(decLen - piLen);
    }
    else
    {
      myIntLen = intLen;
      myDecLen = decLen;
    }
    // Replaces the cache created by the parent with one sized by the logical digit counts.
    theValue = CobolNum.get(myIntLen, myDecLen);
  }
  
  
  public PicDisplayNWP(CobolVar base, int offset, int intPic,
			int decPic, boolean signed, int[] pr_length_jnr,
			int[] pr_length_int_jnr, String pr_signs,int encoding, boolean signSeparated,
	        boolean signLeading, boolean lenInBytes, int scaleLevel)
  {
	  super(base,offset,intPic,decPic,signed,pr_length_jnr,pr_length_int_jnr,pr_signs,encoding, signSeparated, signLeading, lenInBytes);
	  piLen = (short)scaleLevel;
	    if (piLen > 0)
	    {
	      myIntLen = (short)(intLen + piLen);
	      myDecLen = 0;
	    }
	    else if (piLen < 0)
	    {
	      myIntLen = 0;
	      myDecLen = (short)(decLen - piLen);
	    }
	    else
	    {
	      myIntLen = intLen;
	      myDecLen = decLen;
	    }
	    theValue = CobolNum.get(myIntLen, myDecLen);
  }

 
  @Override
  public boolean set(long lnum, int exp, boolean updateToo, boolean checkOverFlow)
  {
    // A final field ignores the assignment and reports true.
    if( isFinal)
      return true;
    if( piLen != 0)
    {
      if (piLen > 0)
      {
        // drop is the number of low-order digits of lnum that fall in the implied positions. They
        // are cut off by integer division and multiplication, and above 18 the whole value becomes
        // 0. Example: piLen 2, exp 0 and lnum 12345 give drop 2 and 12300.
        int drop = piLen + exp;
        if (drop > 0)
        {
          if (updateToo)
            lnum = CobolNum.roundUpIfNeeded (lnum, drop);
          lnum = drop > 18 ? 0 : (lnum / CobolNum.fact[drop]) * CobolNum.fact[drop];
        }
      }
      else
        lnum = (lnum * CobolNum.fact[-piLen]) / CobolNum.fact[-piLen];
    }
    // Decimals beyond myDecLen are rounded only when updateToo is set.
    int scale = exp - myDecLen;
    if( updateToo && scale > 0)
      lnum = CobolNum.roundUpIfNeeded (lnum, scale);
    // Overflow is judged against the logical integer width. With checkOverFlow set, an overflowing
    // value is refused and true is returned; otherwise the value is stored, cut to the field size,
    // and false is returned.
    boolean retval = CobolNum.isLongOverflow(lnum, exp, myIntLen);
    if( ! retval || ! checkOverFlow)
    {
      if (!signed && lnum < 0)
        lnum = -lnum;
      theValue.set(lnum, exp);
      if( myDecLen != exp)
        theValue.setScale(myDecLen, false, lenInBytes);
      if( retval)
      {
    	if(lenInBytes)
    	{
    	  if(signed)
    	    theValue.setSizeByteSigned(len);
    	  else
    	    theValue.setSizeByteUnsigned(len);
    	}
    	else
    	  theValue.setSizeDigit(myIntLen, myDecLen);
      }
      updateMemory(memory.getMemory(), theValue);
      retval = false;
    }
    return retval;
  }


  @Override
  public boolean set(CobolNum ss, boolean updateMe, boolean checkOverFlow)
  {
    if( isFinal)
      return true;
    if( updateMe)
    {
      ss = CobolNum.noo(ss);
      if( piLen > 0)
        ss.roundUpIfNeeded( (int) piLen);
      if( myDecLen < ss.scale())
        ss.setScale( (int)myDecLen, updateMe, lenInBytes);
    }
    boolean ov = false;
    ov = ss.isOverflow(theValue, (int) myIntLen);
    // With overflow checking on, an overflowing value leaves the field unchanged and returns true.
    if( ov && checkOverFlow)
      return true;
    theValue.set(ss, updateMe, lenInBytes);
    // drops the digits covered by the scaling positions
    theValue.shift( -piLen);
    theValue.shift( piLen);

    if ( !signed)
    {
      if( theValue.signum() < 0)
        theValue.negateMe();
    }

    if( myDecLen != ss.scale())
      theValue.setScale(myDecLen, updateMe, lenInBytes);
    if( ov)
    {
      if(lenInBytes)
      {
        if(signed)
          theValue.setSizeByteSigned(len);
        else
          theValue.setSizeByteUnsigned(len);
      }
      else
        theValue.setSizeDigit(myIntLen, myDecLen);
    }
    updateMemory(memory.getMemory(), theValue);
    return false;
  }


  @Override
  void updateMemory(Memory memory, CobolNum ss)
  {
    // Shifts by -piLen to remove the implied positions and rescales to decLen, so the parent
    // writes only the stored digits.
    ss = CobolNum.noo(ss);
    ss.shift( -piLen);
    ss.setScale(decLen);
    super.updateMemory(memory, ss);
  }


  @Override
  void updateMemory(Memory memory)
  {
    updateMemory(memory, this.num());
  }


  @Override
  void updateCache(Memory memory, CobolNum ss)
  {
    super.updateCache(memory, ss);
    // Reverses updateMemory: the parent decodes the stored digits at decLen, then the scale is set
    // to myDecLen and the shift by piLen restores the implied positions.
    ss.setScale(myDecLen);
    ss.shift( piLen);
  }

  /**
   * @return the field contents as a string.
   */
  @Override
  public String toString()
  {
    char[] barr;
    barr = PicN.byteToChar(getMemory(), curOffset, end - curOffset);
    return new String(barr);
  }
  
  /**
   * Reports the logical widths, including the scaling positions, rather than the stored ones.
   */
  @Override
  public int intLength()
  {
    return myIntLen;
  }

  @Override
  public int scale()
  {
    return myDecLen;
  }

  public int getPLen()
  {
    return piLen;
  }
}
