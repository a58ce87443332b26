/*
 * Keeps a numeric value as display characters in memory and converts between that text and a
 * cached CobolNum. Each character spans two memory bytes, so the field length is twice the
 * character count. The sign is either a separate '+' or '-', or it is folded into the first or
 * last digit through one of five encoding tables chosen at construction. Writes go through
 * updateMemory, which uses putLongToMem for at most 18 digits and putBDToMem for more, and both
 * end in set. Reads go through updateCache, which uses getLongFromMem or getBDFromMem by the same
 * 18-digit limit.
 */
package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.IPicN;
import com.veltera.rts.Memory;
import com.veltera.rts.SignEncOpt;
import com.veltera.types.CobolNum;

import java.util.Arrays;

/**
 * <p>Title: PicDisplayN</p>
 *
 * <p>Description: PIC 9 mapped to a CobolNum</p>
 */
public class PicDisplayN
  extends NumericVar
  implements IPicN, SignEncOpt
{
  private static final long serialVersionUID = 123L;

  /*
   * Sign encoding tables: the row is the digit value (0-9),
   * column 0 holds the positive form and column 1 the negative form.
   */
  // Sign encoding table (DCA)
  static final char[][] c_dca_encoded_sign =
  {
    {'0', '}'}, {'1', 'J'}, {'2', 'K'}, {'3', 'L'}, {'4', 'M'},
    {'5', 'N'}, {'6', 'O'}, {'7', 'P'}, {'8', 'Q'}, {'9', 'R'}
  };

  // Sign encoding table (DCI)
  static final char[][] c_dci_encoded_sign =
  {
    {'{', '}'}, {'A', 'J'}, {'B', 'K'}, {'C', 'L'}, {'D', 'M'},
    {'E', 'N'}, {'F', 'O'}, {'G', 'P'}, {'H', 'Q'}, {'I', 'R'}
  };
  // Sign encoding table (DCM)
  static final char[][] c_dcm_encoded_sign =
  {
    {'0', 'p'}, {'1', 'q'}, {'2', 'r'}, {'3', 's'}, {'4', 't'},
    {'5', 'u'}, {'6', 'v'}, {'7', 'w'}, {'8', 'x'}, {'9', 'y'}
  };
  // Sign encoding table (DCB)
  static final char[][] c_dcb_encoded_sign =
  {
    {'0', '@'}, {'1', 'A'}, {'2', 'B'}, {'3', 'C'}, {'4', 'D'},
    {'5', 'E'}, {'6', 'F'}, {'7', 'G'}, {'8', 'H'}, {'9', 'I'}
  };
  // Sign encoding table (DCR)
  static final char[][] c_dcr_encoded_sign =
  {
    {'0', ' '}, {'1', '!'}, {'2', '"'}, {'3', '#'}, {'4', '$'},
    {'5', '%'}, {'6', '&'}, {'7', '\''}, {'8', '('}, {'9', ')'}
  };
  /**
   * This array contains the characters that represent a digit
   */
  static final char[] c_encoded_digits =
  {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
    '-', '.'
  };

  /**
   * Sign layout flags, set by init from the constructor arguments and read by the encode and
   * decode paths of signed fields.
   */
  private boolean signSeparated;
  private boolean signLeading;
  /**
   * Chosen once by init and read by getInternalSignDigit, encodeSign, decodeSign and putLongToMem,
   * so a field must be read with the same table it was written with.
   */
  private final char[][] c_encoded_sign;

  /**
   * Stores the sign flags and maps encoding 1 to 4 to the DCI, DCM, DCB and DCR tables; any other
   * value, including 0 or a negative one, falls back to DCA. The table is returned so the
   * constructor can assign the final field.
   */
  private char[][] init(int encoding, boolean signSeparated, boolean signLeading)
  {
    this.signSeparated = signSeparated;
    this.signLeading = signLeading;
    switch (encoding)
    {
    case 1:
      return c_dci_encoded_sign;
    case 2:
      return c_dcm_encoded_sign;
    case 3:
      return c_dcb_encoded_sign;
    case 4:
      return c_dcr_encoded_sign;
    default:
      return c_dca_encoded_sign;
    }
  }

  /**
	 * A reference to the associated memory
	 *
	 * @param memory Memory inside structure
	 * @param offset Offset in memory structure
	 * @param intNnum Number of integer digits
	 * @param decNnum Number of decimal digits
	 * @param signed boolean indicating S sign
	 */
	public PicDisplayN(Memory memory, int offset, int intNnum,
			int decNnum, boolean signed, int[] pr_limits,
			int[] pr_values, String signs, int encoding, boolean signSeparated,
            boolean signLeading, boolean lenInBytes)
  {
    // The length passed up is twice the character count, which is the digits plus one position for
    // a separate sign, but only when the field is both signed and separated. Example: 5 integer
    // and 2 decimal digits with a separate sign give (5 + 2 + 1) * 2 = 16.
    super(memory, offset, intNnum, decNnum, signed,
        (intNnum + decNnum + (signSeparated && signed ? 1 : 0)) * 2,
        pr_limits, pr_values, signs, lenInBytes);
    c_encoded_sign = init(encoding, signSeparated, signLeading);
  }

  /**
	 * Creates a new instance based on another variable.
	 *
	 * @param base Variable that owns the underlying memory
	 * @param offset Offset of the type in <var>base</var> memory
	 * @param intNnum Number of integer digits
	 * @param decNnum Number of decimal digits
	 * @param signed boolean indicating S sign
	 */
	public PicDisplayN(CobolVar base, int offset, int intNnum,
			int decNnum, boolean signed, int[] pr_limits,
			int[] pr_values, String signs, int encoding, boolean signSeparated,
            boolean signLeading, boolean lenInBytes)
  {
    super(base, offset, intNnum, decNnum, signed,
    	 (intNnum + decNnum + (signSeparated && signed ? 1 : 0)) * 2,
          pr_limits, pr_values, signs, lenInBytes);
    c_encoded_sign = init(encoding, signSeparated, signLeading);
  }

  /**
   * Puts a big decimal in the <var>memory</var> at the specified position
   */
  private void putBDToMem(Memory memory, BigCobolDec bdUnscValue)
  {
	  bdUnscValue = new BigCobolDec(bdUnscValue);
    char[] str = new char[(end - curOffset) / 2];
    int str_off = str.length - 1;
    char ochar;
    int i = 0;
    boolean neg=false;
    if (bdUnscValue.isNegative())
    {
      if (signed) neg = true;
    }
    // The digits are produced from the least significant end, with getDecDigit(0) reading the
    // lowest digit and shift(-1) dropping it, so str is filled from right to left.
    ochar=c_encoded_digits[bdUnscValue.getDecDigit(0)];
    bdUnscValue.shift(-1);
    if (signed)
    {
      if (signSeparated)
      {
        // With a leading separate sign, raising i keeps index 0 free for the '+' or '-' written
        // after the loop. With a trailing separate sign, the sign takes the last position and the
        // lowest digit goes just before it.
        if (signLeading)
          i++;
        else
          str[str_off--]=(neg?'-':'+');
        str[str_off--]=ochar;
      }
      else
      {
        // With a leading embedded sign the lowest digit is written plain, and the sign is folded
        // into index 0 after the loop using the last digit produced, which is the most significant
        // one. With a trailing embedded sign the lowest digit itself carries the sign.
        if (signLeading)
          str[str_off--]=ochar;
        else
          str[str_off--]=encodeSign(neg,ochar);
      }
    }
    else
    {
      str[str_off--]=ochar;
    }
    // Fills every remaining position down to index i with the next digit, so the field is always
    // written at its full width.
    for (;;)
    {
      if (str_off<i)
        break;
      ochar=c_encoded_digits[bdUnscValue.getDecDigit(0)];
      bdUnscValue.shift(-1);
      str[str_off--]=ochar;
    }

    // AGGIUNGE IL SEGNO
    if (signed)
    {
      if (signSeparated)
      {
        if (signLeading)
          str[0] = neg ? '-' : '+';
      }
      else
      {
        // ochar still holds the digit just written to str[0], so this replaces that digit with its
        // signed form.
        if (signLeading) str[0] = encodeSign(neg, ochar);
      }
    }
    set(str,memory,curOffset);
  }
  /**
   * The single point where this class writes its characters to memory, starting at the given
   * offset.
   */
  static void set(char[] str,Memory memory, int curr)
  {
	  PicN.charToMemory(str, memory, curr, str.length);
  }

  /**
   * Puts a long in the <var>memory</var> at the specified position
   */
  private void putLongToMem(Memory memory, long lnUnscValue)
  {
    // Writes the unscaled long from right to left, taking the remainder by 10 for each position
    // and padding with '0'; digits beyond the field width are dropped. Example: unsigned, width 4,
    // value 123 gives "0123", while value 12345 gives "2345".
    int i=0;
    int sign=0;
    char[] str = new char[(end - curOffset) / 2];
    int str_off, tmp;
    if (signed)
    {
      if (signSeparated)
      {
        if (signLeading)
        {
          str_off = str.length - 1;
          if (lnUnscValue < 0l)
          {
            lnUnscValue=-lnUnscValue;
            sign=1;
          }
          // The sign goes to index 0 and i becomes 1, so both digit loops stop before it.
          str[i++] = (sign == 0 ? '+' : '-');
          while ( (lnUnscValue != 0l) && ( (str_off >= i)))
          {
            tmp = (int) (lnUnscValue % 10l);
            str[str_off--] = c_encoded_digits[tmp];
            lnUnscValue /= 10l;
          }
          while (str_off >= i) // riempe con zero
            str[str_off--] = c_encoded_digits[0];
        }
        else
        {
          // path trailing
          str_off = str.length - 1;
          if (lnUnscValue < 0l)
          {
            lnUnscValue=-lnUnscValue;
            sign=1;
          }
          str[str_off--] = (sign == 0 ? '+' : '-');
          while ( (lnUnscValue != 0l) && ( (str_off >= i)))
          {
            tmp = (int) (lnUnscValue % 10l);
            str[str_off--] = c_encoded_digits[tmp];
            lnUnscValue /= 10l;
          }
          while (str_off >= i) // riempe con zero
            str[str_off--] = c_encoded_digits[0];
        }
      }
      else
      {
        if (signLeading)
        {
          str_off = str.length - 1;
          if (lnUnscValue < 0l)
          {
            lnUnscValue=-lnUnscValue;
            sign=1;
          }
          // The loops stop at str_off > i and leave index 0 for the next remaining digit combined
          // with the sign. Example: width 3, value -123 writes '3' and '2', then the negative form
          // of row 1 at index 0.
          while ( (lnUnscValue != 0l) && ( (str_off > i)))
          {
            tmp = (int) (lnUnscValue % 10l);
            str[str_off--] = c_encoded_digits[tmp];
            lnUnscValue /= 10l;
          }
          while (str_off > i) // riempe con zero
            str[str_off--] = c_encoded_digits[0];
          // aggiunge il segno
          tmp = (int) (lnUnscValue % 10l);
          str[i] = c_encoded_sign[tmp][sign];
        }
        else
        {
          // path trailing
          str_off = str.length - 1;
          // The units digit is replaced by its signed form in the last position, with the negative
          // column used after the absolute value is taken. Example: width 3, value -45 gives '0',
          // '4', then the negative form of 5.
          tmp = (int) (lnUnscValue % 10l);
          if (lnUnscValue < 0l)
          {
            lnUnscValue=-lnUnscValue;
            tmp = (int) (lnUnscValue % 10l);
            str[str_off--] = c_encoded_sign[tmp][1];
          }
          else
            str[str_off--] = c_encoded_sign[tmp][0];
          lnUnscValue /= 10l;
          while ( (lnUnscValue != 0l) && ( (str_off >= i)))
          {
            tmp = (int) (lnUnscValue % 10l);
            str[str_off--] = c_encoded_digits[tmp];
            lnUnscValue /= 10l;
          }
          while (str_off >= i) // riempe con zero
            str[str_off--] = c_encoded_digits[0];
        }
      }
    }
    else
    {
      str_off = str.length - 1;
      // Unsigned fields store only the magnitude, so a negative value loses its sign.
      if (lnUnscValue < 0l)
        lnUnscValue=-lnUnscValue;
      while ( (lnUnscValue != 0l) && ( (str_off >= i)))
      {
        tmp = (int) (lnUnscValue % 10l);
        str[str_off--] = c_encoded_digits[tmp];
        lnUnscValue /= 10l;
      }
      while (str_off >= i) // riempe con zero
        str[str_off--] = c_encoded_digits[0];
    }
    set(str,memory,curOffset);
  }

  @Override
  void updateMemory(Memory memory, CobolNum ss)
  {
    // Up to 18 digits the unscaled value fits in a long; wider fields go through BigCobolDec.
    if( intLen + decLen <= 18 )
    {
        putLongToMem(memory, ss.getUnscaledLong());
    }
    else
    {
        putBDToMem(memory, ss.bigCobDecValue());
    }
  }

  @Override
  void updateMemory(Memory memory)
  {
    if( intLen + decLen <= 18 )
    {
        putLongToMem(memory, num().getUnscaledLong());
    }
    else
    {
        putBDToMem(memory, num().bigCobDecValue());
    }
  }

  @Override
  public void defaultInitialize()
  {
    // Resets the cached value to zero and writes all '0' characters. The sign position holds the
    // table's positive zero, or '+' when the sign is separate.
    theValue.lnUnscValue = 0L;
    char ochar;
    char[] str = new char[(end - curOffset)/2];
    Arrays.fill(str, '0');
    if (signed && signLeading)
    {
      ochar = c_encoded_sign[0][0];
      if (signSeparated) ochar = '+';
      str[0] = ochar;
    }
    else if (signed)
    {
      ochar = c_encoded_sign[0][0];
      if (signSeparated) ochar = '+';
      str[str.length - 1] = ochar;
    }
    set(str,getMemory(),curOffset);
  }

  /**
   * Returns TRUE if the value contained in <var>memory</var> at the position
   * specified by the <var>offset</var> is numeric, FALSE otherwise
   *
   * @return boolean
   */
  @Override
  public boolean isNumeric()
  {
    // An embedded sign position is decoded back to a digit first; after that only '0' to '9' pass,
    // plus '+' and '-' when the field is signed.
    char[] str = PicN.byteToChar(getMemory(), curOffset,end-curOffset);
    for (int i = 0; i < str.length; i++)
    {
      char sc = str[i];
      if( i == 0 && signed && signLeading && !signSeparated)
      {
        sc=decodeSign(myIsNegative(str), sc);
      }

      if( i == str.length - 1 && signed && ! signLeading && !signSeparated)
      {
        sc=decodeSign(myIsNegative(str), sc);
      }
      if( sc < '0' || sc > '9')
      {
        if( sc != '+' && sc != '-')
        {
          return false;
        }
        else
        {
          if(!signed)
            return false;
        }
      }
    }
    return true;
  }

  /**
   * Returns TRUE if the value contained in memory is negative
   *
   * @return boolean
   */
  @Override
  public boolean isNegative()
  {
    // Content that is not numeric is reported as not negative, without reading the cached value.
    return isNumeric() && num().isNegative();
  }

  @Override
  void updateCache(Memory memory, CobolNum ss)
  {
    // A non-zero checkNC runs checkNumericContent before the text is decoded.
    if( checkNC != 0)
    {
      checkNumericContent();
    }
    if( intLen + decLen <= 18 )
    {
        ss.set(getLongFromMem(memory), decLen);
    }
    else
    {
        ss.set(getBDFromMem(memory));
    }
  }

  /**
   * Rebuilds the unscaled long by weighting each digit with CobolNum.fact, counting from the
   * rightmost digit leftward; sign positions are kept out of the loops and applied afterwards.
   */
  private long getLongFromMem(Memory memory)
  {
    char[] str = PicN.byteToChar(memory, curOffset, end-curOffset);
    long retval = 0l;
    int i, i_j = 0;
    if (signed)
    {
      if (signSeparated)
      {
        if (signLeading)
        {
          i = str.length - 1;
          // k and i step down together, and the test i > 0 keeps index 0, the sign, out of the
          // sum.
          for (int k = i; i > 0; k--)
          {
            retval += (str[k] - '0') * CobolNum.fact[i_j];
            i--;
            i_j++;
          }
          if (str[0] == '-')
            retval = -retval;
        }
        else
        {
          // Starts one before the end to skip the trailing sign, then runs down to index 0.
          i = str.length - 2;
          for (int k = i; i >= 0; k--)
          {
            retval += (str[k] - '0') * CobolNum.fact[i_j];
            i--;
            i_j++;
          }
          if (str[str.length - 1] == '-')
            retval = -retval;
        }
      }
      else
      {
        if (signLeading)
        {
          i = str.length - 1;
          for (int k = i; i > 0; k--)
          {
            retval += (str[k] - '0') * CobolNum.fact[i_j];
            i--;
            i_j++;
          }
          // getInternalSignDigit gives d for a positive digit and -(d + 1) for a negative one. The
          // increment turns the latter into -d, so the magnitude is negated and the signed digit
          // is added at its place. Example with DCA: 'J' gives -2, then -1, a negative leading 1.
          if ((i = getInternalSignDigit(str[0])) < 0)
          {
            i++;
            retval = -retval + i * CobolNum.fact[i_j];
          }
          else
            retval += i * CobolNum.fact[i_j];
        }
        else
        {
          // The trailing character holds the units digit, so the pre-increment starts the loop's
          // weights at fact[1] and the signed digit is added without a weight.
          i = str.length - 2;
          for (int k = i; i >= 0; k--)
          {
            retval += (str[k] - '0') * CobolNum.fact[++i_j];
            i--;
          }
          if ((i = getInternalSignDigit(str[str.length - 1])) < 0)
          {
            i++;
            retval = -retval + i;
          }
          else
            retval += i;
        }
      }
    }
    else
    {
      i = str.length - 1;
      for (int k = i; i >= 0; k--)
      {
        retval += (str[k] - '0') * CobolNum.fact[i_j];
        i--;
        i_j++;
      }
    }
    return retval;
  }

  /**
   * Copies the digits right-aligned into c_work, putting a decoded digit in place of an embedded
   * sign and leaving separate sign characters out. It then passes the start index j, the sign and
   * the decimal count to getBD.
   */
  private BigCobolDec getBDFromMem(Memory memory)
  {
	char[] str = PicN.byteToChar(memory, curOffset, end-curOffset);
	int i = str.length - 1;
	boolean negative = myIsNegative(str);
	// Two slots beyond the digit count; only the tail from index j is filled.
	char[] c_work = new char[intLen + decLen + 2];
	int j = c_work.length;
    if (signed)
    {
		if (signLeading)
		{
			/*parte segnata troncata a sx*/
			c_work[--j] = str[i--];
        }
		/*parte segnata troncata a dx o separata*/
        else if (signSeparated)
        {
	        // Skips the separate '+' or '-' in the last position.
	        i--;
	        c_work[--j] = str[i--];

        }
		else
		{
	        c_work[--j] = decodeSign(negative, str[str.length - 1]);
	        i--;
        }
    }
    else
    {
		c_work[--j] = str[i--];
    }
	for (; i > 0;i--)
	{
	   c_work[--j] = str[i];
	}
    if( signed )
	{
		if(signLeading)
		{
		   if(! signSeparated)
		   {
			   /*caso leading troncato con il segno sul primo carattere*/
			   c_work[--j] = decodeSign(negative, str[0]);
		   }
		}
		else
		{
			c_work[--j] = str[i];
		}
    }
    else
    {
	  c_work[--j] = str[i];
    }

    return getBD(c_work, j, negative, decLen);
  }

  /**
   * The low four bits of a character '0' to '9' equal its value, so x selects the row; the bank
   * selects the positive or negative column.
   */
  private char encodeSign(boolean isNegative, char x)
  {
    int bank = isNegative ? 1 : 0;
    return c_encoded_sign[x & 0x0f][bank];
  }

  /**
   * Searches the chosen column for xx and returns its row as a character '0' to '9'. A character
   * not found in that column comes back unchanged, so plain digits pass through.
   */
  private char decodeSign(boolean isNegative, char xx)
  {
    int bank = isNegative ? 1 : 0;
    for( int i = 0; i < c_encoded_sign.length; i++)
      if (c_encoded_sign[i][bank] == xx)
        return(char)(i + '0');
    return xx;
  }

  /**
   * Reads the sign at the configured position: '-' for a separate sign, a negative-column
   * character for an embedded one. Unsigned fields are never negative.
   */
  private boolean myIsNegative(final char[] str)
  {
    if( signed)
    {
      if( signSeparated)
      {
        if(signLeading)
          return str[0] == '-';
        return str[str.length - 1] == '-';
      }
      else
      {
        if( signLeading)
          return myIsNegative(str[0]);
        return myIsNegative(str[str.length - 1]);
      }
    }
    return false;
  }

  private boolean myIsNegative ( char xx)
  {
    return getInternalSignDigit(xx) < 0;
  }

  /**
   * Decodes an embedded sign character: negative digits d map to -(d + 1),
   * positive digits map to d; other characters yield their low nibble.
   */
  private int getInternalSignDigit(char ccc)
  {
    final char neg0=c_encoded_sign[0][1];
    final char neg1 = c_encoded_sign[1][1];
    final char neg9 = c_encoded_sign[9][1];
    final char pos0=c_encoded_sign[0][0];
    final char pos1 = c_encoded_sign[1][0];
    final char pos9 = c_encoded_sign[9][0];

    // These range tests rely on rows 1 to 9 of each column being consecutive characters, which
    // holds in all five tables; row 0 is tested on its own. Example with DCM: 'r' gives -(1 + 2) =
    // -3, meaning a negative 2.
    if( ccc >= neg1 && ccc <= neg9)
      return -(ccc - neg1 + 2);
    if( ccc >= pos1 && ccc <= pos9)
      return ccc - pos1 + 1;
    if( ccc == neg0)
      return -1;
    if( ccc == pos0)
      return 0;
    // Any other character yields its low four bits, so a plain digit '0' to '9' returns its value.
    return ccc & 0x0f;
  }

	@Override
	public boolean isSignLeading()
	{
		return signLeading;
	}

	@Override
	public boolean isSignSeparated()
	{
		return signSeparated;
	}

    /**
     * The character count is the byte length halved; it is zero when no memory is attached.
     */
    @Override
    public int getLength()
    {
        if (getMemory()==null)
            return 0;
        else
            return getLen()/2;
    }

    /**
     * Replaces the digit at the sign position of an edited buffer with its signed form. A
     * character whose offset from '0' is not below the table size is left as it is.
     */
    @Override
    protected void encodeSign(StringBuffer pczBuff,boolean isNegative)
    {
    	int pos=isSignLeading()?0:(pczBuff.length()-1);
        int value=pczBuff.charAt(pos)-'0';
        if(value<c_encoded_sign.length){
        	pczBuff.setCharAt(pos,c_encoded_sign[value][isNegative?1:0]);
        }
    }

    /**
     * Content that is not numeric is copied byte for byte into the edited field; numeric content
     * goes through the edited field's set.
     */
    @Override
    public CobolVar moveTo92UD(PicNumEdit out){
   		if (!isNumeric()){
   			out.setBytes(getMemory(),getOffset(),getLen());
   		} else {
   			out.set(this);
   		}
   		return this;
    }
}
