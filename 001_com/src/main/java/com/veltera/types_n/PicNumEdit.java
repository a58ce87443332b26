/*
 * Holds a numeric edited field: a numeric value is kept in a cached CobolNum (theValue) and
 * written to memory as edited text between curOffset and end, laid out by a PictureAnalyzer. Every
 * numeric set first applies P scaling, rounding, an overflow check and sign stripping for unsigned
 * pictures, then stores into theValue and calls updateMemory. updateMemory handles blank-when-zero
 * and star-when-zero, otherwise turning the number into text for internalSet, which lays down the
 * template, digits, currency sign and sign. Reads go through num(), which re-parses the memory
 * bytes into theValue each time, optionally checking their content first.
 */
package com.veltera.types_n;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicNumEdit;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;
import com.veltera.types.PictureAnalyzer;

import java.io.UnsupportedEncodingException;

/**
 * This class implements the behaviour of a Cobol edited numeric PICTURE.
 */
public class PicNumEdit extends PicX implements IPicNumEdit, EncBytes
{
	private static final long serialVersionUID = 123l;
	/**
	 * 0 turns the content check in updateCache off, 1 makes a failed check throw and -1 makes it
	 * only log; any other value runs the check and takes neither action.
	 */
	protected static int checkNC;
	
	// Contiene il valore numerico logico.
	private CobolNum theValue;
	/**
	 * Source of the digit counts, template bytes, sign and currency positions and P factor used by
	 * every conversion.
	 */
	protected final PictureAnalyzer format;

	/**
	 * Scratch area that updateMemory fills with the number's text. It is sized len + 1, one byte
	 * more than the field.
	 */
	private byte[] buffer;
	private final String picture;
	protected boolean blankWhenZero;
	/**
	 * Exclusive end offset of the field in memory and the bound of every render loop. It must
	 * follow curOffset, which is why updateEnd exists.
	 */
	private int end;
	
	/**
	 * Only the first character of the setting is read. For example "Y", "s" or "1" give 1 and "N"
	 * or "f" give 0. Anything else, such as "-1", is read again as an integer with a default of 0.
	 */
	static
	{
		String check = Config.getValue(".check.numeric_content", "N");
		char chk = check.charAt(0);
	
		if (chk == 'Y' || chk == 'y' || chk == 'S' || chk == 's' || chk == 'T' || chk == 't' || chk == '1')
			checkNC = 1;
		else
			if (chk == 'N' || chk == 'n' || chk == 'F' || chk == 'f' || chk == '0')
				checkNC = 0;
			else
				checkNC = Config.getIntValue(".check.numeric_content", 0);
	}
	
	/**
	 * The single currency character is also used as the currency string.
	 */
	public PicNumEdit(Memory memo, int pos, int len, int[] idx_type, int[] idx_array
	, String name, String fmt, boolean isSigned, boolean blankWhenZero, char currencyChar)
	{
		this(memo, pos, len, idx_type, idx_array, name, fmt, isSigned, blankWhenZero, String.valueOf(currencyChar), currencyChar);
	}
	
	/**
	 * end needs curOffset, which the superclass constructor sets. blankWhenZero is on if the
	 * caller asks for it or the picture itself requires it, and theValue is sized to the picture's
	 * total and decimal digits.
	 */
	public PicNumEdit(Memory memo, int pos, int len, int[] idx_type, int[] idx_array
			, String name, String fmt, boolean isSigned, boolean blankWhenZero, String currency, char currencyChar)
	{
		super(memo, pos, len, idx_type, idx_array, name, /*signed*/isSigned, false);
		picture = fmt;
		end = curOffset + getLength();
		format = createPictureAnalyzer(fmt, isSigned, currency, currencyChar);
		this.blankWhenZero = blankWhenZero || format.isBlankWhenZero();
		theValue = CobolNum.get(format.getTotLen(), format.getDecLen());
		buffer = new byte[len + 1];
	}

	public PicNumEdit(CobolVar vars, int pos, int len, int[] idx_type, int[] idx_array
			, String name, String fmt, boolean isSigned, boolean blankWhenZero, char currencyChar)
	{
		this(vars, pos, len, idx_type, idx_array, name, fmt, isSigned, blankWhenZero, String.valueOf(currencyChar), currencyChar);
	}
	
	public PicNumEdit(CobolVar vars, int pos, int len, int[] idx_type, int[] idx_array
			, String name, String fmt, boolean isSigned, boolean blankWhenZero, String currency, char currencyChar)
	{
		super(vars, pos, len, idx_type, idx_array, name, /*signed*/isSigned, false);
		picture = fmt;
		end = curOffset + getLength();
		format = createPictureAnalyzer(fmt, isSigned, currency, currencyChar);
		this.blankWhenZero = blankWhenZero || format.isBlankWhenZero();
		theValue = CobolNum.get(format.getTotLen(), format.getDecLen());
		buffer = new byte[len + 1];
	}

	/**
	 * Defaults to no blank-when-zero and a "$" currency sign.
	 */
	public PicNumEdit(Memory memo, int pos, int len, int[] idx_type, int[] idx_array
	, String name, String fmt, boolean isSigned)
	{
		this(memo, pos, len, idx_type, idx_array, name, fmt, isSigned, /*blankWhenZero*/false, "$", '$');
	}
	
	public PicNumEdit(CobolVar vars, int pos, int len, int[] idx_type, int[] idx_array
	, String name, String fmt, boolean isSigned)
	{
		this(vars, pos, len, idx_type, idx_array, name, fmt, isSigned, /*blankWhenZero*/false, "$", '$');
	}

	/**
	 * Called from inside the constructor, so an override runs before a subclass's own field
	 * initializers.
	 */
	protected PictureAnalyzer createPictureAnalyzer(String fmt, boolean isSigned, String currency, char currencyChar)
	{
		PictureAnalyzer pa = new PictureAnalyzer(fmt, isSigned, currency, currencyChar);
		return pa;
	}
	
	/**
	 * theValue and buffer are replaced so that conversions on the copy never write into the
	 * original's cache or scratch bytes.
	 */
	protected Object clone()
	{
		PicNumEdit clone = null;

		try
		{
			clone = (PicNumEdit) super.clone();
			clone.theValue = CobolNum.noo(theValue);
			clone.buffer = new byte[buffer.length];
		} 
		catch (CloneNotSupportedException e) {}	// this shouldn't happen, since we are Cloneable
		return (clone);
	}

	public char getCurrencyChar()
	{
		return format.getCurrencyChar();
	}
	
	/**
	 * All spaces passes when blankWhenZero is set. Otherwise each displayed character is matched
	 * against its picture character: a '9' needs a digit, '+' allows + - space or a digit, '-'
	 * allows - space or a digit, and 'Z' allows a space or a digit. Other picture characters are
	 * not checked.
	 */
	public boolean isNumericCheckContent()
	{		
		char[] act = toString().toCharArray();
		char[] pic = format.getPicture();

		if (blankWhenZero)
		{
			int countSpaces = 0;
			for (int idx = 0; idx < act.length; ++idx)						
				if (act[idx] == ' ')
					++countSpaces;
			
			if (countSpaces == act.length)
				return true;
		}
		int ccidx = format.getCCEnd();
		for (int idx = 0, idx2 = 0; idx < act.length; ++idx, ++idx2)
		{
			if (pic[idx2] == '9' && !Character.isDigit(act[idx]))
				return false;
			if (pic[idx2] == '+' && act[idx] != '+' && act[idx] != '-' && act[idx] != ' ' && !Character.isDigit(act[idx]))
				return false;
			if (pic[idx2] == '-' && act[idx] != '-' && act[idx] != ' ' && !Character.isDigit(act[idx]))
				return false;
			if (pic[idx2] == 'Z' && act[idx] != ' '&& !Character.isDigit(act[idx]))
				return false;
			// A multi-byte currency sign fills several display bytes for one picture position.
			// With a three-byte sign, idx jumps two further so that the next picture character
			// lines up with the byte after the sign.
			if (idx2 == ccidx)
				idx += format.currencySignBytes.length - 1;
		}
		return true;
	}
// ******************************* MoveTo'S **************************************
	public CobolVar moveTo(NumericVar v) 
	{
		// Moves the numeric value with no rounding and no size check.
		v.set(this.num(), false, false);
		return this;
	}

	public CobolVar moveTo(PicNumEdit v) 
	{
		v.set(this.num(), false, false);
		return this;
	}

	public CobolVar moveTo(PicX v)
	{
		// Hands the field itself to the PicX, so the edited text, not the number, is what gets
		// copied.
		v.set(this);
		return this;
	}

// ****************************** Update ********************************************
	void updateMemory(Memory mem, CobolNum val) 
	{
		// A zero value can skip digit editing. Blank-when-zero fills the whole field with spaces.
		// Star-when-zero keeps the template's literal bytes and puts '*' in every digit slot (0x00
		// in the template).
		if (val.signum() == 0)
		{
			if (blankWhenZero)
			{
				for (int idx = curOffset; idx < end; ++idx)
					mem.put(idx, C_SPACE);
				
				return;
			}
			else
				if (format.isStarWhenZero())
				{
					byte[] table = format.currencySignBytes;
					int offset = 0, lenOffset = 0;
					
					lenOffset = table.length - 1;
					
					for (int idx = curOffset; idx < end; ++idx)
					{			
						int rel = idx - curOffset;
						byte by = format.getByte(rel - offset);
						
						if (by == 0x00)
							mem.put(idx, C_STAR);
						else
							mem.put(idx, by);

						// After a currency sign of more than one byte, its extra bytes become '*'.
						// Later template reads are then shifted back by the same count so that the
						// picture's remaining literals are not lost.
						if (rel == format.getCCStart() && table.length > 1)
						{
							offset = lenOffset;
							for (int i = 0; i < offset; ++i)
								mem.put(++idx, C_STAR);
						}
					}
					return;
				}
		}

		// scaleP with true is the inverse of scaleP with false, so this undoes the scaling that
		// callers apply before passing scaleP(theValue, false).
		if (format.getFoundP()) // Caso in cui la picture presenti delle P
		    val = scaleP(val, true);
		val.setScale(format.getDecLen(), false, false);
		// vallen is the count of text bytes written. internalSet's non-string path reads them as
		// an optional leading '-', digits and an optional '.'.
		int vallen = val.toByteArray(buffer);
		internalSet(buffer, 0, vallen, false, mem);
	}

	void updateMemory(Memory mem) 
	{
		updateMemory(mem , num());
	}
	
// ****************************** Set'S **************************************
	public boolean set(CobolNum val_in)
	{
		return set(val_in, false, false);
	}

	/**
	 * Returns true only when memory is left unchanged, which happens when the field is final or
	 * when an overflow occurs with be_truncated set. Otherwise it stores and renders and returns
	 * false.
	 */
	public boolean set(CobolNum val_in, boolean rounded, boolean be_truncated)
	{
		if (isFinal)
			return true;
		CobolNum val = val_in;
		if (format.getFoundP()) // Caso in cui la picture presenti delle P
		    val = scaleP(val_in, true);
		// rounded first: a carry into the integer places is an overflow too
		if (rounded && format.getDecLen() < val.scale()) {
			val = CobolNum.noo(val);
			val.setScale(format.getDecLen(), true, false);
		}
		// The check runs after rounding, so that a carry from rounding counts against the integer
		// digits.
		boolean ovf = val.isOverflow(theValue, format.getIntLen()); // verifico leggo se ho oveflow
		if (ovf && be_truncated)
			return true;
		// A long-backed cache cannot take a wider value directly. The value is first cut to the
		// picture's decimal places, rounding with mode 1 or truncating with mode 0, and on
		// overflow it is narrowed to the picture's integer plus decimal digits.
		if (theValue.getType() == CobolNum.LONG && val.getType() != CobolNum.LONG) {
			// aligned and cut in decimal before it goes into the long of theValue
			BigCobolDec bd = val.bigCobDecValue().setScale(Math.max(format.getDecLen(), 0), rounded ? 1 : 0);
			if (ovf)
				bd.narrowMe(format.getIntLen() + format.getDecLen(), format.getDecLen());
			val = CobolNum.noo(bd);
		}
		theValue.set(val, rounded, false); //con truncate sempre false
		// Unsigned pictures keep only the magnitude, so -12.5 is stored as 12.5.
		if (!format.getSigned() && theValue.signum() < 0) // il numero deve essere unsigned
			theValue.negateMe();
		if (format.getDecLen() != val.scale())
			theValue.setScale(format.getDecLen(), rounded, /*be_truncated*/false);
		// On overflow the cache is cut down to the picture's integer and decimal digit counts
		// before rendering.
		if (ovf)
			theValue.setSizeDigit(format.getIntLen(), format.getDecLen());
		if (format.getFoundP()) //Caso in cui la picture presenti delle P
			updateMemory(memory.getMemory(), scaleP(theValue, false));
		else
			updateMemory(memory.getMemory(), theValue);

		return false;
	}
	
	public boolean set(long val, int scale, boolean rounded, boolean be_truncated)
	{
		if (isFinal)
			return true;

		// This is integer arithmetic, so dividing by the P factor drops the remainder.
		if (format.getFoundP())
		    val = scaleP(val, true);
		
	    int decimalLen = format.getDecLen();
	    int intLen = format.getIntLen();
	    boolean muovereSegno = format.getSigned(); 	//Muove il segno && muove senza segno
		
		boolean ovf = false;
	    // This is the number of decimal digits the input has beyond the picture. For example,
	    // scale 3 against a picture with 2 decimals gives 1, which is the count of digits
	    // roundUpIfNeeded is asked to round away.
	    int noScaleEquals = scale - decimalLen;

	    if (rounded && noScaleEquals > 0)
	    	val = CobolNum.roundUpIfNeeded(val, noScaleEquals);

	    ovf = CobolNum.isLongOverflow(val, scale, intLen);

	    if (ovf &&  be_truncated)
	    	return true;
	    
	    // Unsigned pictures store the absolute value.
	    if (muovereSegno == false && val < 0)	    
	    	val = -val;
		
        theValue.set(val, scale);
  	    if (decimalLen != scale)
        	theValue.setScale(decimalLen, false, /*be_truncate*/false);
 
 	    if(ovf)
        	theValue.setSizeDigit(intLen, decimalLen);
	    
  	    if (format.getFoundP())
  	    	updateMemory(memory.getMemory(), scaleP(theValue, false));
  	    else
  	    	updateMemory(memory.getMemory(), theValue);

        return false;
	}

	/**
	 * Re-edits raw field bytes as a digit string. Leading '0' bytes are skipped, and if every byte
	 * is '0' the empty remainder makes internalSet write a single '0'.
	 */
	void setBytes(Memory mem, int offset, int len)
	{
		byte[] b = mem.toByteArray(offset, len);
		
		int i = 0;
		for(; i < b.length; ++i)
			if(b[i] != C_0)
				break;
		
		internalSet(b, i, b.length, true, getMemory());
	}
	
	public boolean set(String s)
	{
		if (s == null)
			return false;
		// Uses the platform default charset. Leading '0's are dropped, so "0042" is edited as
		// "42".
		byte[] b = s.getBytes();
		
		int i = 0;
		for(; i < b.length; ++i)
			if(b[i] != C_0)
				break;
		
		// "7.25" or "-12.3" is a number as written, not a run of integer digits
		internalSet(b, i, b.length, s.indexOf('.') < 0 && !s.startsWith("-"), getMemory());
		return false;
	}

// ****************************** Set Datatypes'S **************************************
	public boolean set(boolean v)
	{
		// true is stored as 1 and false as 0.
		return set(CobolNum.noo(v ? 1L : 0L, 0), false, false);
	}

	public boolean set(byte v)
	{
		return set(CobolNum.noo(v, 0), false, false);
	}

	public boolean set(char v)
	{
		return set(CobolNum.noo(v, 0), false, false);
	}

	public boolean set(short v)
	{
		return set(CobolNum.noo(v, 0), false, false);
	}

	public boolean set(int v)
	{
		return set(CobolNum.noo(v, 0), false, false);
	}
	
	public boolean set(long v)
	{
		return set(CobolNum.noo(v, 0), false, false);
	}

	public boolean set(float v)
	{
		return set(CobolNum.noo((double) v), false, false);
	}

	public boolean set(double v)
	{
		return set(CobolNum.noo(v), false, false);
	}

	protected void set(NumericVar nv) 
	{
		set(nv.num(), false, false);
	}
	
	// Used to convert (e.g.) PicX
	// into a PicNumEdit
	void internalSet(CobolVar v)
	{
		// muovo verso la picture
		boolean saveBlankWhenZero = blankWhenZero;
		// Turns blank-when-zero off during the move so that a zero source still gets digits and
		// literals, then restores the saved flag.
		blankWhenZero = false;
		v.moveTo(this);
		if(saveBlankWhenZero)
			blankWhenZero = saveBlankWhenZero;
	}

	/**
	 * Goes through set(String), so the PicX text follows the same leading-zero and sign rules.
	 */
	protected void set(PicX v) 
	{
		// Chiamo la set trasformando il pic x in stringa.
		// (poi ci penserà internalSet a reinterpretare il valore)
		set(v.toString());
	}

	protected void set(PicNumEdit v)
	{
		set(v.num(), false, false);
	}

// ****************************** Retrieve'S **************************************
	public boolean toboolean()
	{
		return num().signum() != 0;
	}

	public byte tobyte()
	{
		// The cast keeps only the low 8 bits, so a value of 300 comes back as 44.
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

// ****************************** Reset'S **************************************
	public void defaultInitialize()
	{
		// Clears the unscaled long, then sets zero at the picture's scale and renders it. That
		// lets blank-when-zero or star-when-zero apply to an initialized field.
		theValue.lnUnscValue = 0;
		theValue.set(0L, format.getDecLen());
		updateMemory(memory.getMemory(), theValue);
	}

	public void setZero()
	{
		defaultInitialize();
	}

	public void setAllZero()
	{
		defaultInitialize();
	}

// ****************************** Other Utils **************************************
	public int scale()
	{
		// Counts only the picture's decimal places. P positions are not included.
		return format.getDecLen();
	}

	// questa è la funzione ottimizzata per l'allocazione pari a zero
	public CobolNum num()
	{
		// Memory is re-parsed on every call, so the result follows direct writes to the field's
		// bytes. Without P, the shared theValue itself is returned.
		updateCache(memory.getMemory(), theValue);
		
		if (format.getFoundP()) // Caso in cui la picture presenti delle P
		    return scaleP(theValue, false);
		else
		    return theValue;
	}
	
	protected void internalSet(byte[] buffer, int offset, int vallen, boolean caller_is_string, Memory mem)
	{		
		// Empty input is edited as the single digit '0'.
		if (vallen - offset <= 0)
		{
			byte[] myBuff = new byte[1];
			myBuff[0] = C_0;
			internalSet(myBuff, 0, 1, false, mem);
			return;
		}
		
		// Becomes true when a leading '-' was skipped and the picture is signed. It then chooses
		// '-', CR or DB over their positive forms in the sign step.
		boolean orientamentoacasaccio = false;
		int idxTo;

		// Il segno meno iniziale viene saltato solo se non arriva da stringa
		if(caller_is_string == false)
			if(buffer[offset] == C_MINUS)
			{
				offset++;
				orientamentoacasaccio = format.getSigned();
			}
		
		// vx is the index of the decimal point in the input, or vallen when there is none. String
		// input is always treated as integer digits only.
		int vx;
		
		// ricerco la posizione del punto
		if(caller_is_string)
			vx = vallen;
		else
			for(vx = offset; vx < vallen && buffer[vx] != C_POINT; ++vx);

		// This is the number of integer positions left free after placing the input's integer
		// digits. With 5 integer positions and "123.45", vx is 3 and intShift is 2. With "1234567"
		// it is -2, so digits start at the field's beginning and the two leading digits "12" are
		// skipped below.
		int intShift = format.getIntLen() - vx + offset;
		if (intShift < 0)
			idxTo = curOffset;
		else
			idxTo = curOffset + intShift;
		
		// Ricerco la massima posizione che può ricevere i dati.
		// Se trovo un letterale la posizione deve shiftare. 
		for(int i = curOffset; i <= idxTo; ++i) 
		{
			// Shift solo se sono capitato su di un byte settato come char
			if(!(format.getByte(i - curOffset) != 0x00) && !(curOffset + format.getSignPosition() == i) && !(i - curOffset == format.getCCStart()))
				continue;
			// Every insertion literal, sign slot or currency start at or before the first digit
			// position moves that position one right. Because idxTo grows inside the loop,
			// literals reached by the moved bound are counted too.
			++idxTo;
		}
			
		// Se il buffer (non da stringa) contiene uno 0
		// come primo byte lo salto. With no integer position for it, it is one of the digits
		// skipped below.
		if(buffer[offset] == C_0 && caller_is_string == false && intShift >= 0)
		{
			// Skips the leading '0' that number text such as "0.50" carries, and moves the start
			// so that the alignment still holds.
			++offset;
			// Shift di 1 verso sinistra
			++idxTo;
		}
		
		// Troppe cifre intere: salto quelle in eccesso
		if (intShift < 0)
			offset -= intShift;
		
		int offsetsegno = format.getSignPosition();
		
		// This is the decimal point's position within the picture, and it also serves as the stop
		// for the floating sign and currency walks.
		int decLen = format.getDecimalPointPosition();
		
		// Inizio a ricalcolare la posizione del segno nel caso (+999.99 -)
		// a partire dalla posizione calcolata tengo conto di eventuali caratteri
		// corrisposto alla picture in modo da non sovrascrivere la picture.
        if (format.getFoundSign() && format.getSignOnHead())
        {
        	// A leading floating sign that falls at or after the first digit slot is moved to that
        	// slot. It then steps right over any following literals, but never onto the decimal
        	// point or the last byte, so it lands just left of the first digit.
        	int newOffsetSegno = offsetsegno;
        	
        	int from = idxTo - curOffset;
        	int endlen = end - 1;
        	if (offsetsegno >= from)
        	{
        		newOffsetSegno = from;

        		for (int ii = ++idxTo;;++ii)
        		{
        			if (curOffset + newOffsetSegno < endlen	&& format.getByte(ii - curOffset) != 0x00)              			
       				{        					
       					if (ii - curOffset != decLen)
       						++newOffsetSegno;
       					else
       						break;        					
       				}
        			else
        				break;
        		}
        	}
        	offsetsegno = newOffsetSegno;
        }

		// Ricalcolo la posizione del simbolo di valuta
		int offsetCC = format.getCCStart();
		if (format.getFoundCurrencyChar())
		{
			// A floating currency sign is moved in the same way. When there is room after it, the
			// first digit position also moves one right to make space.
			int cc = idxTo - curOffset;
			if (offsetCC >= cc)
			{
				offsetCC = cc;
				int i = offsetCC + 1;
				int length = format.length();
				if (i < length)
				{
					++idxTo;
					for (; i < length && curOffset + offsetCC < end && format.getByte(i) != 0x00 && i != decLen; ++i, ++offsetCC);
				}
				else
					++offsetCC;
			}
		}

		// a sign after a currency sign of several characters stands that many bytes further on
		if (offsetCC >= 0 && offsetsegno > offsetCC)
			offsetsegno += format.currencySignBytes.length - 1;

		// In the template pass, positions before the replacement position get the replacement byte
		// and other literal positions keep their literal. Digit slots start as '0', and those not
		// filled later keep that '0'.
		int offsetByte = format.getReplacementPosition();
		byte fillupByteperS = format.getReplacementByte();
		byte[] fillupByte = format.currencySignBytes;
		int offset2 = 0;

		// ****************** Ciclo TEMPLATE **********************

		for(int idx = curOffset; idx < end; ++idx)
		{
			int rel = idx - curOffset;
		
			byte by = format.getByte(rel - offset2);

			if(rel == 0 && by != 0)
				mem.put(idx, by);
			else
			{
				if (rel - offset2 < offsetByte)
					mem.put(idx, fillupByteperS);
				else
					if (by != 0x00)
						mem.put(idx, by);
					else
						mem.put(idx, C_0);
			}

			if(rel == offsetCC && fillupByte.length > 1)
			{
				offset2 = fillupByte.length - 1;
				for(int i = 0; i < offset2; ++i)
					mem.put(++idx, fillupByteperS);
			}
		}

		// ****************** Ciclo SETTAGGIO Valori *******************************
        int idxFrom_g = idxTo + offset2; 
		// Digits are copied left to right from the first digit position. The input's '.' is
		// skipped, template literals are written without using up input, and sign or currency
		// slots are passed over. Copying stops at the end of the field, so extra decimal digits
		// are dropped.
		byte numero [] = buffer;
		while((offset < vallen) && (idxFrom_g < end))
		{
			int ff1 = idxFrom_g - curOffset;// curOffset serve alla picture
			if((offset == vx) && (!caller_is_string))
            {
				// salto il punto decimale
				offset++;
            }
			else
			{
				if (format.getByte(ff1 - offset2) == 0)
				{
					if ((curOffset + offsetsegno != idxFrom_g) && ff1 != offsetCC)
								mem.put(idxFrom_g, numero[offset++]);
				}
				else
					mem.put(idxFrom_g, format.getByte(ff1 - offset2));
                idxFrom_g++;
			}

			if(ff1 == offsetCC && fillupByte.length > 1)
			{
				offset2 = fillupByte.length - 1;
				idxFrom_g += offset2;
			}
		}

		// ****************** Ciclo PUNTEGGIATURA *****************************
		int il;
		// The currency sign is written at its moved position, or at the right end of the field
		// when it has none.
		if(format.getFoundCurrencyChar())
		{
			il = 0;
			if(offsetCC != -1)
				il = curOffset + offsetCC;
			else
			{
				il = end - fillupByte.length;
			}
			
			for(int i = 0; i < fillupByte.length && il < mem.length; ++i, ++il)
				mem.put(il, fillupByte[i]);
		}
		
		if(format.getSigned())
		{
			il = 0;
			if(offsetsegno != -1)
				il = curOffset + offsetsegno;
			else
				il = end - 1;
			
			// Sign kinds: 0 gives '+' or '-', and 1 gives '-' or a space, both at the sign
			// position. Kinds 2 and 3 always write the last two bytes, giving CR or DB for
			// negatives and spaces otherwise.
			switch (format.getSign())
			{
			case 0:
				if(orientamentoacasaccio)
					mem.put(il, C_MINUS);
				else
					mem.put(il, C_PLUS);
				break;
			case 1:
				if(orientamentoacasaccio)
					mem.put(il, C_MINUS);
				else
					mem.put(il, C_SPACE);
				break;
			case 2:
				if(orientamentoacasaccio)
				{
					mem.put(end - 2, C_C);
					mem.put(end - 1, C_R);
				}
				else
				{
					mem.put(end - 2, C_SPACE);
					mem.put(end - 1, C_SPACE);
				}
				break;
			case 3:
				if(orientamentoacasaccio)
				{
					mem.put(end - 2, C_D);
					mem.put(end - 1, C_B);
				}
				else
				{
					mem.put(end - 2, C_SPACE);
					mem.put(end - 1, C_SPACE);
				}
				break;
			}
		}

		// When the field does not start with a digit, a '.' or ',' found before the first digit is
		// removed by shifting the bytes to its left one place right. For example, "  ,123" becomes
		// "   123" and "**,123" becomes "***123".
		byte ch = mem.get(curOffset);
		if (ch < C_0 || ch > C_9)
		{
			int lenx = (decLen >= 0 ? curOffset + decLen : end);
			for(int idx = curOffset + 1; idx < lenx; ++idx)
			{
				byte nm = mem.get(idx);
				if(nm >= C_0 && nm <= C_9)
					break;
				if (nm != C_POINT && nm != C_COMMA)
					continue;
				for(int i = idx; i > curOffset; --i)
				{
                    mem.put(i, mem.get(i - 1));
				}
				if (mem.get(curOffset) != C_STAR)
					mem.put(curOffset, C_SPACE);
			}
		}
	}

	void updateCache(Memory mem, CobolNum val)
	{
		if (checkNC != 0) 
			checkNumericContent();
		String nun = "";

		try
		{
			// The field bytes are decoded with the variable's encoding and parsed at the picture's
			// decimal scale into val.
			nun = new String(mem.toByteArray(getOffset(), getLen()), encoding);
		} 
		catch (UnsupportedEncodingException b)
		{
		}
		val.set(CobolNum.get(nun, format.getDecLen()), false, false);
	}

	protected void updateEnd()
	{
		// Must follow any change of curOffset, because every render loop stops at end.
		end = curOffset + getLength();
	}

	/** Returns the <em>i</em>th element of an array.
	 * @param initialIndex The <em>i</em>th value of array.
	 * @return The <em>i</em>th element.
	 */
	public PicNumEdit atEdit(int[] initialIndex)
	{
		return (PicNumEdit) intAt(initialIndex);
	}

	/** Returns an array element.
	 * @param pos The array element.
	 * @return An array element.
	 */
	public PicNumEdit atEdit(int pos)
	{
		return (PicNumEdit) intAt(pos);
	}

	protected int getCategory()
	{
		return NUMERIC_EDITED;
	}
		
	/**
	 * The XOR picks the direction: when P is on the right and ptoleft is true, the value is
	 * divided. With a factor of 100, 12345 then becomes 123.
	 */
	private long scaleP(long ln, boolean ptoleft)
	{
		if (format.getPOnLeft() ^ ptoleft)
			return ln / format.getPNum().lnUnscValue;
		else
			return ln * format.getPNum().lnUnscValue;
	}
	
	private CobolNum scaleP(CobolNum n, boolean ptoleft)
	{
		CobolNum value = n;
		
		if (format.getPOnLeft() ^ ptoleft)
			value = value.divide(false, format.getPNum());
		else
			value = value.multiply(format.getPNum());
		return value;			
	}
	
	public int compareTo(NumericVar nv) 
	{
		// With P the stored digits are scaled, so the comparison uses the numeric value instead of
		// the parent's.
		if (format.getFoundP())
			return num().compareTo(nv.num());
		return super.compareTo(nv);		
	}
	
	public int compareTo(NumericVar nv, int[] index)
	{
		if (format.getFoundP())
			return num().compareTo(nv.num());
		return super.compareTo(nv, index);
	}
	
	int internalCompare(ICobolVar vars)
	{
		// Negates the other variable's comparison so that the sign reads as this against vars.
		return - ((CobolVar) vars).compareTo(this);
	}

	public String getPicture()
	{
		return picture;
	}

	public boolean isBlankWhenZero()
	{
		return blankWhenZero;
	}
	
	public void valueToTable(CobolVar vars, int[] index, int[] noc, int level)
	{
		// A null noc means a single element. Numeric or ALL sources go through the parent's
		// conversion, and any other source copies its raw bytes.
		if (noc == null)
		{
			if (vars.isAll() || vars instanceof NumericVar)
				super.internalSet(vars);
			else
				set(vars.getMemory(), vars.getOffset(), vars.getLen(), true);
		} else
		{
			// Walks every table dimension with 1-based indexes. At the last level, each element
			// receives the value as a single item.
			for (int i = 1; i <= noc[level]; ++i)
			{
				index[level] = i;

				if (level == noc.length - 1)
					((PicNumEdit) atNoClone(index)).valueToTable(vars, index, null, 0);
				else
					valueToTable(vars, index, noc, level + 1);
			}
		}
	}

	protected void setInitialValue()
	{
		set(initialValue.getMemory(), initialValue.getOffset(), initialValue.getLen(), true);
	}

	/**
	 * Called from updateCache only when checkNC is not 0, so a field failing isNumericCheckContent
	 * either throws or logs according to checkNC.
	 */
	protected final void checkNumericContent()
	{
		if (!isNumericCheckContent())
		{
			if (checkNC == 1)
				throw new VelteraRuntimeException(31, name == null ? "" : name);
			else
				if (checkNC == -1)
					Factory.log("CHECK NUMERIC CONTENT: detected not numeric "
					+ (name == null ? "" : name));
		}
	}	
}
