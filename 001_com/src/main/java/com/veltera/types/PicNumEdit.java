/*
 * Keeps a numeric-edited field inside a shared byte memory, holding both its display text and a
 * cached numeric value. The set methods fit an incoming number to the picture by applying P
 * scaling, rounding, overflow truncation and sign dropping, store it in theValue and hand the
 * field to memory.setUnsync. updateMemory turns a number into display text, which internalSet lays
 * out with the picture's fixed characters, the digits, the currency sign and the sign. num() goes
 * the other way: when this field was not the memory's last user, it re-parses the display text
 * into theValue through updateCache, then undoes any P scaling. A static setting decides whether
 * that parse first checks the text against the picture.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicNumEdit;
import com.veltera.rts.VelteraRuntimeException;

import java.io.UnsupportedEncodingException;

public class PicNumEdit extends PicX implements IPicNumEdit, EncBytes
{
  
  private static final long serialVersionUID = 123L;

  /**
   * 1 makes a non-numeric display throw and -1 makes it only log. 0 turns the check off; any other
   * non-zero value runs the check but does nothing with the result.
   */
  protected static int checkNC;

  static
  {
    char value = Config.getValue(".check.numeric_content", "N").charAt(0);
    // Y, S, T or 1 give 1, and N, F or 0 give 0. Any other first character, such as the '-' of
    // "-1", makes the setting be read again as an integer.
    if(value == 'Y' || value == 'y' || value == 'S' || value == 's' || value == 'T' || value == 't' || value == '1')
    {
      checkNC = 1;
    }
    else if(value == 'N' || value == 'n' || value == 'F' || value == 'f' || value == '0')
    {
      checkNC = 0;
    }
    else
    {
      checkNC = Config.getIntValue(".check.numeric_content", 0);
    }
  }

  /**
   * Cached numeric value, sized from the picture's total and decimal digit counts, and kept in the
   * picture's P-scaled form.
   */
  private CobolNum theValue;

  protected final PictureAnalyzer format;

  /**
   * Scratch space that updateMemory fills with the number's text before laying it out. Each clone
   * gets its own.
   */
  private byte[] buffer;
  /**
   * With this picture generate the right string I have to substitute chars.
   */
  private final String picture;

  protected boolean blankWhenZero;

  /**
   * One past the field's last byte in memory. Every layout loop stops here, so it must follow
   * curOffset and getLength.
   */
  private int end;

  public PicNumEdit(byte[] mem, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned, boolean blankWhenZero, char currencyChar)
  {
    this(mem, offset, len, sizes, rSizes, name, picture, isSigned, blankWhenZero, String.valueOf(currencyChar), currencyChar);
  }

  public PicNumEdit(byte[] mem, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned, boolean blankWhenZero, String word_currency_trim, char currencyChar)
  {
    super(mem, offset, len, sizes, rSizes, name, isSigned, false);
    this.picture = picture;
    // Computed after super has set curOffset, since end depends on it.
    this.end = curOffset + getLength();

    // Called from the constructor, so an override runs before the subclass's own fields are
    // initialised.
    format = createPictureAnalyzer(picture, isSigned, word_currency_trim, currencyChar);

    // Blank-when-zero is on if either the caller or the picture string asks for it.
    this.blankWhenZero = blankWhenZero || format.isBlankWhenZero();
    this.theValue = CobolNum.get(format.getTotLen(), format.getDecLen());
    buffer = new byte[len + 1]; // 1 bytes for the dot
  }

  public PicNumEdit(CobolVar refVar, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned, boolean blankWhenZero, char currencyChar)
  {
    this(refVar, offset, len, sizes, rSizes, name, picture, isSigned, blankWhenZero, String.valueOf(currencyChar), currencyChar);
  }

  public PicNumEdit(CobolVar refVar, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned, boolean blankWhenZero, String word_currency_trim, char currencyChar)
  {
    super(refVar, offset, len, sizes, rSizes, name, isSigned, false);
    this.picture = picture;
    this.end = curOffset + getLength();

    format = createPictureAnalyzer(picture, isSigned, word_currency_trim, currencyChar);

    this.blankWhenZero = blankWhenZero || format.isBlankWhenZero();
    this.theValue = CobolNum.get(format.getTotLen(), format.getDecLen());
    buffer = new byte[len + 1]; // 1 bytes for the dot

  }

  /**
   * These two constructors use "$" as the currency sign.
   */
  public PicNumEdit(byte[] mem, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned)
  {
    this(mem, offset, len, sizes, rSizes, name, picture, isSigned, false, "$", '$');
  }

  public PicNumEdit(CobolVar refVar, int offset, int len, int[] sizes, int[] rSizes, String name, String picture,
                    boolean isSigned)
  {
    this(refVar, offset, len, sizes, rSizes, name, picture, isSigned, false, "$" , '$');
  }

  protected PictureAnalyzer createPictureAnalyzer(String picture, boolean isSigned, String word_currency_trim, char currencyChar)
  {
    return new PictureAnalyzer(picture, isSigned, word_currency_trim, currencyChar);
  }

  protected Object clone()
  {
    Object retValue;
    try
    {
      // The copy gets its own cache and scratch buffer, so setting one field does not change the
      // other. The analyzer and picture string stay shared.
      retValue = super.clone();
      ((PicNumEdit) retValue).theValue = CobolNum.noo(this.theValue);
      ((PicNumEdit) retValue).buffer = new byte[buffer.length];
    }
    catch (CloneNotSupportedException e)
    {
      retValue = null;
    }
    return retValue;
  }

  @Override
  public char getCurrencyChar()
  {
    return format.getCurrencyChar();
  }

  /**
   * Walks the display text against the picture: p indexes picture characters and i indexes text
   * characters. Only 9, +, -, Z positions are checked. Any other picture character is accepted,
   * whatever text stands at that position.
   */
  public boolean isNumericCheckContent()
  {
    char[] theStr = toString().toCharArray();
    char[] thePic = format.getPicture();

    // checks its not blank when zero
    if (blankWhenZero)
    {
      int i = 0;
      for (i = 0; i < theStr.length && theStr[i] == ' '; i++)
        ;
      if (i == theStr.length)
        return true;
    }

    // After the picture's currency position, i jumps past the extra bytes of a sign of several
    // characters. For example, a 3-byte sign adds 2 to i.
    int ccPos = format.getCCEnd();
    int ccLen = format.currencySignBytes.length;
    int p = 0;
    for (int i = 0; i < theStr.length; p++)
    {
      if (thePic[p] == '9')
      {
        if (!Character.isDigit(theStr[i]))
        {
          return false;
        }
      }
      if (thePic[p] == '+')
      {
        if (!(theStr[i] == '+' || theStr[i] == '-' || theStr[i] == ' ' || Character.isDigit(theStr[i])))
        {
          return false;
        }
      }
      if (thePic[p] == '-')
      {
        if (!(theStr[i] == '-' || theStr[i] == ' ' || Character.isDigit(theStr[i])))
        {
          return false;
        }
      }
      if (thePic[p] == 'Z')
      {
        if (!(theStr[i] == ' ' || Character.isDigit(theStr[i])))
        {
          return false;
        }
      }
      if (p == ccPos)
      {
        i += ccLen - 1;
      }
      i++;
    }
    return true;
  }

  /**
   * The target gets this field's numeric value, with no rounding and with overflow truncated
   * rather than ignored.
   */
  @Override
  public CobolVar moveTo(NumericVar var)
  {
    var.set(num(), false, false);
    return this;
  }

  @Override
  public CobolVar moveTo(PicNumEdit var)
  {
    var.set(num(), false, false);
    return this;
  }

  /**
   * A plain alphanumeric target receives the edited text, not the number.
   */
  @Override
  public CobolVar moveTo(PicX var)
  {
    var.set(this);
    return this;
  }

  /**
   * Renders theNum as display bytes into memory between curOffset and end.
   */
  void updateMemory(byte[] memory, CobolNum theNum)
  {
    if (theNum.signum() == 0)
    {
      if (blankWhenZero)
      {
        for (int i = curOffset; i < end; i++)
          memory[i] = C_SPACE;
        return;
      }
      else if (format.isStarWhenZero())
      {
        // In a star-when-zero layout every digit slot becomes '*' and the picture's fixed
        // characters stay. After a currency sign of several bytes, skip moves later picture reads
        // back by the extra bytes; a 3-byte sign at position 0 makes memory positions 1 and 2
        // stars, and memory position 5 reads picture position 3.
        int skip = 0;
        byte[] currencySign = format.currencySignBytes;
        for (int i = curOffset; i < end; i++)
        {
          int pos = i - curOffset;
          byte b = format.getByte(pos - skip);
          if (b == 0)
          {
            memory[i] = C_STAR;
          }
          else
          {
            memory[i] = b;
          }
          if (pos == format.getCCStart() && currencySign.length > 1)
          {
            skip = currencySign.length - 1;
            for (int j = 0; j < skip; j++)
            {
              i++;
              memory[i] = C_STAR;
            }
          }
        }
        return;
      }
    }

    CobolNum val;
    // num() has already undone the P scaling, so it is applied again to get back the digits the
    // picture shows.
    if (format.getFoundP())
    {
      val = P(theNum, true);
    }
    else
      val = theNum;

    // Aligns the value to the picture's decimal places, so the text carries exactly that many
    // fractional digits.
    val.setScale(format.getDecLen(), false, false);

    int len = val.toByteArray(buffer);
    byte[] b = buffer;
    // Not right-justified, so internalSet reads an optional leading '-', the digits and an
    // optional '.' as written.
    internalSet(b, 0, len, false, memory);
  }

  void updateMemory(byte[] memory)
  {
    updateMemory(memory, num());
  }

  public boolean set(CobolNum val)
  {
    return set(val, false, false);
  }

  /**
   * Returns true when nothing was stored, because the field is final or the overflow is ignored.
   * Otherwise it returns false.
   */
  public boolean set(CobolNum val, boolean rounded, boolean ignoreOverflow)
  {
    if (isFinal)
      return true;

    if (format.getFoundP())
    {
      val = P(val, true);
    }
    // rounded first: a carry into the integer places is an overflow too
    if (rounded && format.getDecLen() < val.scale())
    {
      val = CobolNum.noo(val);
      val.setScale(format.getDecLen(), true, false);
    }

    // Overflow means the integer part needs more digits than the picture's integer positions.
    boolean overflow = val.isOverflow(theValue, format.getIntLen());
    if (overflow && ignoreOverflow)
      return true;

    // A long-based cache cannot take a decimal of another type directly. The value is first cut to
    // the picture's decimal places, with a negative count clamped to 0, and on overflow narrowed
    // to the picture's digits. Rounding mode 1 is used when rounding is asked, otherwise mode 0.
    if (theValue.type == CobolNum.LONG && val.type != CobolNum.LONG)
    {
      // aligned and cut in decimal before it goes into the long of theValue
      BigCobolDec bd = val.bigCobDecValue().setScale(Math.max(format.getDecLen(), 0), rounded ? 1 : 0);
      if (overflow)
        bd.narrowMe(format.getIntLen() + format.getDecLen(), format.getDecLen());
      val = CobolNum.noo(bd);
    }
    theValue.set(val, rounded, false);

    // An unsigned picture keeps the magnitude, so -5 is stored as 5.
    if (!format.getSigned())
    {
      if (theValue.signum() < 0)
        theValue.negateMe();
    }

    if (format.getDecLen() != val.scale())
      theValue.setScale(format.getDecLen(), rounded, false);

    // Truncate to the picture's size in case of overflow
    if (overflow)
    {
      theValue.setSizeDigit(format.getIntLen(), format.getDecLen());
    }

    memory.setUnsync(this);
    return false;
  }

  /**
   * num is an unscaled value with scale decimal places. It follows the same steps as the CobolNum
   * setter and gives the same return values.
   */
  public boolean set(long num, int scale, boolean rounded, boolean ignoreOverflow)
  {
    if (isFinal)
      return true;

    if (format.getFoundP())
    {
      num = P(num, true);
    }

    int fDecLen = format.getDecLen();
    int fIntLen = format.getIntLen();
    boolean fSigned = format.getSigned();

    // decLenDiff is how many fractional digits the input has beyond the picture's decimal places.
    // Rounding happens only when that count is positive.
    int decLenDiff = scale - fDecLen;
    if (rounded && decLenDiff > 0)
      num = CobolNum.roundUpIfNeeded(num, decLenDiff);

    boolean overflow = CobolNum.isLongOverflow(num, scale, fIntLen);
    if (overflow && ignoreOverflow)
      return true;

    if (!fSigned && num < 0)
      num = - num;

    theValue.set(num, scale);

    if (fDecLen != scale)
      theValue.setScale(fDecLen, false, false);

    // Truncate to the picture's size in case of overflow
    if (overflow)
      theValue.setSizeDigit(fIntLen, fDecLen);

    memory.setUnsync(this);

    return false;
  }

  /**
   * Leading '0' bytes are skipped, and the rest is laid out right-justified as a run of digits. An
   * all-zero input leaves an empty range, which internalSet writes as a single 0. internalSet
   * receives the end index, not a length.
   */
  void setBytes(byte[] mem, int oMem, int lMem)
  {
    int last = oMem + lMem;
    for(; oMem < last && mem[oMem] == C_0; oMem++);
    internalSet(mem, oMem, last, true, getMemory());
  }
  
  public boolean set(String str)
  {
    if (str == null)
      return false;
    // Encoded with the platform default charset; the scan then skips leading '0' bytes.
    byte[] theBytes = str.getBytes();
    int oMem = 0;
    while(oMem < theBytes.length && theBytes[oMem] == C_0)
    {
      oMem++;
    }
    // "7.25" or "-12.3" is a number as written, not a run of integer digits
    internalSet(theBytes, oMem, theBytes.length, str.indexOf('.') < 0 && !str.startsWith("-"), getMemory());
    return false;
  }

  public boolean set(boolean val)
  {
    return set(CobolNum.noo(val ? 1L : 0L, 0), false, false);
  }

  public boolean set(byte val)
  {
    return set(CobolNum.noo(val, 0), false, false);
  }

  public boolean set(char val)
  {
    return set(CobolNum.noo(val, 0), false, false);
  }

  public boolean set(short val)
  {
    return set(CobolNum.noo(val, 0), false, false);
  }

  public boolean set(int val)
  {
    return set(CobolNum.noo(val, 0), false, false);
  }

  public boolean set(long val)
  {
    return set(CobolNum.noo(val, 0), false, false);
  }

  public boolean set(float val)
  {
    return set(CobolNum.noo((double) val), false, false);
  }

  public boolean set(double val)
  {
    return set(CobolNum.noo(val), false, false);
  }

  protected void set(NumericVar var)
  {
    set(var.num(), false, false);
  }

  /**
   * Blank-when-zero is turned off for the move, so a zero source is written as digits. The flag is
   * restored only after getMemory has been called.
   */
  void internalSet(CobolVar var)
  {
    boolean bWZ = blankWhenZero;
    blankWhenZero = false;
    var.moveTo(this);
    getMemory();
    blankWhenZero = bWZ;
  }

  /**
   * The initial value's bytes are treated as a right-justified digit run.
   */
  protected void setInitialValue()
  {
    set(initialValue.getMemory(), initialValue.getOffset(), initialValue.getLen(), true);
  }

  protected void set(PicX var)
  {
    set(var.toString());
  }

  protected void set(PicNumEdit var)
  {
    set(var.num(), false, false);
  }

  /**
   * The narrower conversions cast the int value, so they keep only its low-order bits.
   */
  public boolean toboolean()
  {
    return num().signum() != 0;
  }

  public byte tobyte()
  {
    return (byte) num().intValue();
  }

  public char tochar()
  {
    return (char) num().intValue();
  }

  public short toshort()
  {
    return (short) num().intValue();
  }

  public int toint()
  {
    return num().intValue();
  }

  public long tolong()
  {
    return num().longValue();
  }

  public float tofloat()
  {
    return num().floatValue();
  }

  public double todouble()
  {
    return num().doubleValue();
  }

  /**
   * Clears the cache to zero at the picture's decimal places.
   */
  public void defaultInitialize()
  {
    theValue.lnUnscValue = 0L;
    theValue.set(0L, format.getDecLen());
    memory.setUnsync(this);
  }

  public void setZero()
  {
    defaultInitialize();
  }

  public void setAllZero()
  {
    defaultInitialize();
  }

  public int scale()
  {
    return format.getDecLen();
  }

  /**
   * Without P the cache object itself is returned, so a caller that changes its scale changes the
   * cache.
   */
  public CobolNum num()
  {
    if (!memory.isLastUsed(this))
      updateCache(memory.getMemory(this), theValue);
    if (format.getFoundP())
      return P(theValue, false);
    return theValue;
  }

  /**
   * mem holds source text from oMem up to the exclusive end lMem. When rightJust is true every
   * byte is a digit; otherwise an optional '-' and '.' are read from it.
   */
  protected void internalSet(byte[] mem, int oMem, int lMem, boolean rightJust, byte[] memory)
  {
    // An empty range is written as the single digit 0.
    if ((lMem - oMem) <= 0)
    {
      byte[] zero = new byte[1];
      zero[0] = C_0;
      internalSet(zero, 0, 1, false, memory);
      return;
    }
    boolean pos = true;
    int jl = oMem;
    if (!rightJust && mem[jl] == C_MINUS)
    {
      pos = false;
      jl++;
    }
    int lastChar = jl;
    // lastChar ends the integer digits: the source's '.' or the end of the text.
    if (rightJust)
    {
      lastChar = lMem;
    }
    else
    {
      while (lastChar < lMem && mem[lastChar] != C_POINT)
        lastChar++;
    }

    int offset = 0;
    // intDigits is the picture's integer positions minus the integer digits in the source. With 5
    // positions and "123.45", jl is 0 and lastChar is 3, so intDigits is 2 and the first digit
    // goes two positions in.
    int intDigits = format.getIntLen() - lastChar + jl;
    if (intDigits >= 0)
    {
      offset += intDigits;
    }
    else
      offset = 0;
    offset = curOffset + offset;

    int rSignIndex = format.getSignPosition();
    int currencyCharIndex = format.getCCStart();
    
    byte[] currencySign = format.currencySignBytes;

    // every insertion, sign or currency position before the first digit shifts the digits right
    for (int i = curOffset; i <= offset; i++)
    {
      if (format.getByte(i - curOffset) != 0
              || curOffset + rSignIndex == i
              || ((i - curOffset) == currencyCharIndex))
      {
        offset++;
      }
    }
    // A leading 0 in the text (such as "0.50") is skipped so it does not take a display position;
    // with no integer position for it, it is one of the digits dropped below.
    if (mem[jl] == C_0 && !rightJust && intDigits >= 0)
    {
      jl++;
      offset++;
    }

    // More integer digits than positions drops the high-order ones: 7 digits into 5 positions
    // advances jl by 2.
    if (intDigits < 0)
      jl -= intDigits;

    int signFoundOffset = rSignIndex;
    int decimalPlacesFound = format.getDecimalPointPosition();

    // A floating leading sign takes the slot where the digits would begin and moves right over
    // fixed picture characters, stopping at the decimal point. The digits then start one place
    // later.
    if (format.getFoundSign() && format.getSignOnHead())
    {
      int shiftedOffset = offset - curOffset;
      int shiftedLast = end - 1;
      if (rSignIndex >= shiftedOffset)
      {
        signFoundOffset = shiftedOffset;
        offset++;
        int myDecPlace = offset;
        while ( curOffset + signFoundOffset < shiftedLast &&
                format.getByte(myDecPlace - curOffset) != 0 &&
                (myDecPlace++ - curOffset) != decimalPlacesFound)
        {
          signFoundOffset++;
        }
      }
    }

    currencyCharIndex = format.getCCStart();
    // A floating currency sign is placed the same way. When no picture position follows it, it is
    // only moved one place right.
    if (format.getFoundCurrencyChar())
    {
      int currOff = offset - curOffset;
      if (format.getCCStart() >= currOff)
      {
        currencyCharIndex = currOff;
        int myOffset = currencyCharIndex + 1;
        int maxFormatLen = format.length();

        if (myOffset < maxFormatLen)
        {
          offset++;
          while (myOffset < maxFormatLen && curOffset + currencyCharIndex < end &&
                  format.getByte(myOffset) != 0 && myOffset != decimalPlacesFound)
          {
            currencyCharIndex++;
            myOffset++;
          }
        }
        else
          currencyCharIndex++;
      }
    }

    // a sign after a currency sign of several characters stands that many bytes further on
    if (currencyCharIndex >= 0 && signFoundOffset > currencyCharIndex)
      signFoundOffset += currencySign.length - 1;

    int insertMicroOffset = 0;

    // Positions before the replacement position get the replacement byte, except a fixed character
    // in the very first byte.
    int rPosForC = format.getReplacementPosition();
    byte bToInsert = format.getReplacementByte();
    // fill the field with the picture's fixed characters and the replacement character
    for (int i = curOffset; i < end; i++)
    {
      // insertMicroOffset keeps picture reads aligned after the extra bytes of a currency sign of
      // several characters.
      byte b = format.getByte(i - (curOffset + insertMicroOffset));
      if (i == curOffset && b != 0)
        memory[i] = b;
      else if ((i - (curOffset + insertMicroOffset)) < rPosForC)
        memory[i] = bToInsert;
      else
        memory[i] = b != 0 ? b : C_0;

      if ((i - curOffset) == currencyCharIndex
              && (currencySign.length > 1))
      {
        insertMicroOffset = currencySign.length - 1;
        for (int j = 0; j < insertMicroOffset; j++)
        {
          i++;
          memory[i] = bToInsert;
        }
      }
    }

    // copy the digits, skipping the source decimal point and the sign and currency positions
    int target = offset + insertMicroOffset;
    // Fixed picture positions are copied from the picture. Sign and currency slots advance target
    // without consuming a digit, and the source '.' is consumed without advancing target.
    while (jl < lMem && target < end)
    {
      int picPos = target - curOffset;
      if (jl == lastChar && !rightJust)
      {
        jl++;
      }
      else
      {
        if (format.getByte(picPos - insertMicroOffset) == 0)
        {
          if (curOffset + signFoundOffset != target && picPos != currencyCharIndex)
          {
            memory[target] = mem[jl++];
          }
        }
        else
          memory[target] = format.getByte(picPos - insertMicroOffset);
        target++;
      }
      
      if (picPos == currencyCharIndex
              && (currencySign.length > 1))
      {
        insertMicroOffset = currencySign.length - 1;
        target += insertMicroOffset;
      }
    }

    // With no floating position found, the currency sign is written at the end of the field.
    if (format.getFoundCurrencyChar())
    {
      int ccIndex = (currencyCharIndex != -1) ? curOffset + currencyCharIndex : end - currencySign.length;
      for ( int i = 0; i < currencySign.length && ccIndex < memory.length; i++, ccIndex++)
        memory[ccIndex] = currencySign[i];
    }

    if (format.getSigned())
    {
      int signOffset = (signFoundOffset != -1) ? curOffset + signFoundOffset : end - 1;
      // Sign 0 writes + or -, and sign 1 writes space or -. Signs 2 and 3 use the last two bytes:
      // CR or DB when negative, spaces otherwise. For example, -12 under a CR picture ends in
      // "CR".
      switch (format.getSign())
      {
        case 0:
          if(pos)
            memory[signOffset] = C_PLUS;
          else
            memory[signOffset] = C_MINUS;
          break;
        case 1:
          if(pos)
            memory[signOffset] = C_SPACE;
          else
            memory[signOffset] = C_MINUS;
          break;
        case 2:
          if(pos)
          {
            memory[end - 2] = C_SPACE;
            memory[end - 1] = C_SPACE;
          }
          else
          {
            memory[end - 2] = C_C;
            memory[end - 1] = C_R;
          }
          break;
        case 3:
          if(pos)
          {
            memory[end - 2] = C_SPACE;
            memory[end - 1] = C_SPACE;
          }
          else
          {
            memory[end - 2] = C_D;
            memory[end - 1] = C_B;
          }
          break;
      }
    }
    // A point or comma reached before any digit is removed by shifting the bytes ahead of it one
    // place right, and a space fills the first byte unless it is '*'. For example, " ,123" becomes
    // "  123" and "*,123" becomes "**123".
    if (memory[curOffset] < C_0 || memory[curOffset] > C_9)
    {
      int until = (decimalPlacesFound >= 0) ? curOffset + decimalPlacesFound : end;
      for (int i = curOffset + 1; i < until; i++)
      {
        if (memory[i] >= C_0 && memory[i] <= C_9)
          break;
        else if (memory[i] == C_POINT || memory[i] == C_COMMA)
        {
          for (int j = i; j > curOffset; j--)
          {
            memory[j] = memory[j - 1];
          }
          if (memory[curOffset] != C_STAR)
            memory[curOffset] = C_SPACE;
        }
      }
    }
  }

  /**
   * Parses the field's current text into cache at the picture's decimal places. P scaling is left
   * to num(), and the check runs first only when the static setting is non-zero.
   */
  void updateCache(byte[] memory, CobolNum cache)
  {
    if (checkNC != 0)
    {
      checkNumericContent();
    }

    String aarray ;
    try
    {
      // Decoded with the field's encoding, falling back to the platform default charset if that
      // encoding is unsupported.
      aarray = new String(memory, getOffset(), getLen(), encoding);
    }
    catch (UnsupportedEncodingException e)
    {
      aarray = new String(memory, getOffset(), getLen());
    }
    cache.set(
        CobolNum.get(aarray, format.getDecLen()),
        false, false);
  }
  
  protected void updateEnd()
  {
    // Must follow any change of curOffset, because all rendering loops stop at end.
    end = curOffset + getLength();
  }

  public PicNumEdit atEdit(int[] indexes)
  {
    return (PicNumEdit) intAt(indexes);
  }

  public PicNumEdit atEdit(int index)
  {
    return (PicNumEdit) intAt(index);
  }

  protected int getCategory()
  {
    return NUMERIC_EDITED;
  }

  /**
   * Divides when the picture's P side differs from pOnLeft and multiplies otherwise. set passes
   * true and num passes false, so the two calls undo each other. With P on the right and a
   * multiplier of 100, storing 12300 keeps 123, and reading gives back 12300.
   */
  private long P(long n, boolean pOnLeft)
  {
    if(format.getPOnLeft() ^ pOnLeft)
      return n / format.getPNum().lnUnscValue;
    else
      return n * format.getPNum().lnUnscValue;
  }

  private CobolNum P(CobolNum n, boolean pOnLeft)
  {
    if(format.getPOnLeft() ^ pOnLeft)
      return n.divide(false, format.getPNum());
    else
      return n.multiply(format.getPNum());
  }

  /**
   * With P scaling, fields are compared by numeric value, because the stored digits are not the
   * real magnitude.
   */
  public int compareTo(NumericVar other)
  {
    if (format.getFoundP())
    {
      return num().compareTo(other.num());
    }
    return super.compareTo(other);
  }

  public int compareTo(NumericVar other, int[] index)
  {
    if (format.getFoundP())
    {
      return num().compareTo(other.num());
    }
    return super.compareTo(other, index);
  }

  int internalCompare(ICobolVar other)
  {
    // Delegates to the other variable's comparison and negates the result, so that side's rules
    // decide.
    return -((CobolVar) other).compareTo(this);
  }

  public String getPicture()
  {
    return this.picture;
  }

  public boolean isBlankWhenZero()
  {
    return blankWhenZero;
  }

  /**
   * Fills every occurrence of a table. thisRSizes gives the count for each level, and index is
   * rewritten in place from 1 upward. A leaf element takes the value directly, by an internal move
   * for ALL or numeric sources and as right-justified digit bytes otherwise.
   */
  public void valueToTable(CobolVar value, int[] index, int[] thisRSizes, int level)
  {
    if(thisRSizes == null)
    {
      if(value.isAll() || (value instanceof NumericVar))
        super.internalSet(value);
      else
        set(value.getMemory(), value.getOffset(), value.getLen(), true);
    }
    else
    {
      for(int i = 1; i <= thisRSizes[level]; i++)
      {
        index[level] = i;
        if(level == thisRSizes.length - 1)
          ((PicNumEdit) atNoClone(index)).valueToTable(value, index, null, 0);
        else
          valueToTable(value, index, thisRSizes, level + 1);
      }
    }
  }
  
  /**
   * Acts on the static setting: 1 throws runtime error 31 with the field name, and -1 logs the
   * name.
   */
  protected final void checkNumericContent()
  {
    if (!isNumericCheckContent())
    {
      if (checkNC == 1)
      {
        throw new VelteraRuntimeException(31, name == null ? "" : name);
      }
      else if (checkNC == -1)
      {
        Factory.log("CHECK NUMERIC CONTENT: detected not numeric " + (name == null ? "" : name));
      }
    }
  }
}
