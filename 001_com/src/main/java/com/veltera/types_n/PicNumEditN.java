/*
 * Stores numeric edited values as national characters, two bytes per character unit, on top of the
 * inherited edited-number handling. The constructors only forward to the parent, supplying "$" as
 * currency when none is given. Writes go through updateMemory, which handles blank or star fill
 * for zero, and internalSet, which lays the edit mask from format into a char buffer, drops digits
 * in, places currency and sign, and stores it with PicN.charToMemory. Reads decode the same memory
 * with PicN.byteToChar.
 */
package com.veltera.types_n;

import com.veltera.rts.Factory;
import com.veltera.rts.IPicNumEdit;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;
import com.veltera.types.PictureAnalyzer;
import com.veltera.types.PictureAnalyzerN;

import java.io.UnsupportedEncodingException;

/**
 * A numeric edited PICTURE N variable.
 * <code>
 * <pre>
 *      05  PICTURE-N                    PIC N(6) value "+$9,456"
 *      MOVE PICTURE-N TO VAR
 * <pre>
 * </code>
 */
public final class PicNumEditN extends PicNumEdit implements IPicNumEdit, EncBytes {

	/**
     * @param currencyChar  The currency sign as char (for a single character).
	 */
	public PicNumEditN(Memory memory, int overallDisplacement, int len,
			int[] dim, int[] mdim, String pic, String program, 
			boolean decimalPointIsComma, boolean justified,
			char currencyChar) {
		super(memory, overallDisplacement, len, dim, mdim, pic, program, 
				decimalPointIsComma, justified,
				String.valueOf(currencyChar), currencyChar);
	}
	
	/**
     * @param currencySign  The currency sign as string (for multicharacters).
     * @param currencyChar  The currency sign as char (for a single character).
	 */
	public PicNumEditN(Memory memory, int overallDisplacement, int len,
			int[] dim, int[] mdim, String pic, String program, 
			boolean decimalPointIsComma, boolean justified,
			String currencySign, char currencyChar) {
		super(memory, overallDisplacement, len, dim, mdim, pic, program, 
				decimalPointIsComma, justified,
				currencySign, currencyChar);
	}

	/**
     * @param currencyChar  The currency sign as char (for a single character).
	 */
	public PicNumEditN(CobolVar parent, int overallDisplacement, int len,
			int[] dim, int[] mdim, String pic, String program, 
			boolean decimalPointIsComma, boolean justified,
			char currencyChar) {
		super(parent, overallDisplacement, len, dim, mdim, pic, program, 
				decimalPointIsComma, justified,
				String.valueOf(currencyChar), currencyChar);
	}

	/**
     * @param currencySign  The currency sign as string (for multicharacters).
     * @param currencyChar  The currency sign as char (for a single character).
	 */
	public PicNumEditN(CobolVar parent, int overallDisplacement, int len,
			int[] dim, int[] mdim, String pic, String program, 
			boolean decimalPointIsComma, boolean justified,
			String currencySign, char currencyChar) {
		super(parent, overallDisplacement, len, dim, mdim, pic, program, 
				decimalPointIsComma, justified,
				currencySign, currencyChar);
	}

	/**
	 * Defaults to not justified, with "$" as both currency sign and currency char.
	 */
	public PicNumEditN(Memory memory, int overallDisplacement, int len,	int[] dim, int[] mdim, 
			String pic, String program, boolean decimalPointIsComma) {
		super(memory, overallDisplacement, len, dim, mdim, pic, program, decimalPointIsComma, false, "$", '$');
	}

	public PicNumEditN(CobolVar parent, int overallDisplacement, int len, int[] dim, int[] mdim, 
			String pic, String program, boolean decimalPointIsComma) {
		super(parent, overallDisplacement, len, dim, mdim, pic, program, decimalPointIsComma, false, "$", '$');
	}

	/**
	 * Supplies a PictureAnalyzerN built from the same picture and currency settings in place of
	 * the parent's analyzer.
	 */
	protected PictureAnalyzer createPictureAnalyzer(String pic, boolean dec_point_is_comma, 
			String currencySign, char currencyChar) {
		return new PictureAnalyzerN(pic, dec_point_is_comma, currencySign, currencyChar);
	}

	/**
	 * Only a zero value takes the special paths here; non-zero values, and zero with neither
	 * option set, fall through to the parent's update.
	 */
	void updateMemory(Memory memory, CobolNum cobolNum) { 
		if (cobolNum.signum() == 0) {
			if (blankWhenZero) {	
				// length() counts bytes, so halving it gives the number of characters to write.
				char[] usage = new char[length() / 2];
				Factory.myFill(usage, 0, usage.length, ' ');
				PicN.charToMemory(usage, memory, curOffset, usage.length);
				return;
			}
			// For star fill, each mask position without a literal (byte 0) becomes '*' and
			// literals are kept.
			if (format.isStarWhenZero()) {
				char[] usage = new char[length() / 2];
				int end = format.getCCEnd();
				int off = 0;
				for (int i = 0; i < usage.length; i++) {
					byte b = format.getByte(i - off);
					if (b == 0) {
						usage[i] = '*';
					} else {
						usage[i] = (char) b;				
					}
					// A multi-character currency sign needs extra slots at the currency end index.
					// A 3-char sign writes two more '*' and sets off to 2, so later mask bytes are
					// read two positions back and the output stays aligned with the mask.
					if (i == end) {
						int diff = format.currencySignBytes.length - 1;
						if (diff > 0) {
							for (int j = 0; j < diff; j++) {
								usage[++i] = '*';
							}
							off = diff;
						}
					}
				}
				PicN.charToMemory(usage, memory, curOffset, usage.length);
				return;
			}
		}
		
		super.updateMemory(memory, cobolNum);
	}
	
	protected void internalSet(byte[] newValue, int displacement, int newLength, 
			boolean ignoreSign, Memory memory) {
				
		// Empty input (newLength not above displacement) is stored as the value "0".
		if (newLength - displacement <= 0) {
			internalSet(new byte[]{'0'}, 0, 1, false, memory);
			return;
		}
		
		char[] temp = new char[length() / 2];
		char[] value = null;
		// Decodes with the variable's encoding; if that encoding is unsupported, the platform
		// default charset is used instead.
		try {
			value = new String(newValue, displacement, newLength - displacement,
					encoding).toCharArray();
		} catch(UnsupportedEncodingException e) {
			value = new String(newValue, displacement, newLength - displacement).toCharArray();
		}
		
		int numIdx = 0;
		boolean negative = false;
		// A leading '-' is always skipped, but it only makes the result negative when the picture
		// is signed.
		if (!ignoreSign && value[0] == '-') {
			numIdx++;
			if (format.getSigned()) {
				negative = true;
			}
		}
		
		int decPointPos = format.getDecimalPointPosition();
		// With ignoreSign the whole value counts as integer digits; otherwise i stops at the first
		// '.' or at the end.
		int i = ignoreSign?value.length:0;
		if (!ignoreSign) {
			for (; i < value.length; i++) {
				if (value[i] == '.') {
					break;
				}
			}
		}
		// index of the decimal point within the incoming value
		int valuePointIdx = i;
		// This is how many integer positions the mask has beyond the value's integer digits:
		// intLen 5 and "-123.45" give 5 - 4 + 1 = 2. A negative result means too many digits:
		// intLen 5 and "1234567" give -2.
		int diffBeforePointPos = format.getIntLen() - i + numIdx;
		
		int shiftLeftIdx = diffBeforePointPos < 0 ? 0 : diffBeforePointPos;
		// shiftLeftIdx becomes the first mask position to receive a digit; each literal, sign or
		// currency position at or before it pushes it one place further.
		for (i = 0; i <= shiftLeftIdx; i++) {
			if (format.getByte(i) != 0 || format.getSignPosition() == i || i == format.getCCStart()) {
				shiftLeftIdx++;
			}
		}
		// A single leading '0' is dropped and its slot is left unfilled.
		if (value[numIdx] == '0' && !ignoreSign) {
			numIdx++;
			shiftLeftIdx++;
		}
		// Excess high-order digits are skipped: with -2 as above, numIdx moves past "12" and only
		// "34567" is written.
		if (diffBeforePointPos < 0) {
			numIdx -= diffBeforePointPos;
		}
		int signPos = format.getSignPosition();
		// A leading sign moves to the first digit slot, then slides right over literal mask bytes
		// until it meets a digit slot or the decimal point.
		if (format.getFoundSign() && format.getSignOnHead()) {
			if (signPos >= shiftLeftIdx) {
				signPos = shiftLeftIdx;
				shiftLeftIdx++;
				i = shiftLeftIdx;
				int len = temp.length - 1;
				while (signPos < len) {
					if (format.getByte(i) != 0) {
						if (i++ == decPointPos) { 
							i--;
							break;
						}
					} else {
						break;
					}
					signPos++;
				}
			}
		}
		
		// The currency position is moved in the same way, but its loop also stops at the end of
		// the mask or of the buffer.
		int ccPos = format.getCCStart();
		if (format.getFoundCurrencyChar()) {
			if (ccPos >= shiftLeftIdx) {
				ccPos	=	shiftLeftIdx;
				i				=	ccPos + 1;
				final int formatLen = format.length();
				
				if (i < formatLen) {
					++shiftLeftIdx;
					while((i < formatLen) 
							&&	(ccPos < temp.length)
							&&	(format.getByte(i) != 0)) {
						if (i++ == decPointPos) { 
							i--;
							break;
						}
						++ccPos;
					}				
				} else {
					++ccPos;
				}
			}
		}
		int replPos = format.getReplacementPosition();
		char replByte = (char) format.getReplacementByte(); 
		
		int add = 0;
		char[] curs = format.currencySign.toCharArray();
		// Builds the template. A literal at position 0 stays, positions before the replacement
		// position get the replacement byte, and the others get their literal or '0'. For a
		// multi-char currency, extra slots are reserved after ccPos, and later mask reads are
		// shifted back by add.
		for (i = 0; i < temp.length; i++) {
			char ch = (char) format.getByte(i - add);
			if (i == 0 && ch != 0) {
				temp[i] = ch;
			} else {
				if ((i - add) < replPos) {
					temp[i] = replByte;
				} else {
					if (ch != 0) {
						temp[i] = ch;
					} else {
						temp[i] = '0';
					}
				}
			}
			if ((i == ccPos) 
					&& (curs.length > 1)) {
				add = curs.length - 1;
				for (int j = 0; j < add; j++) {
					temp[++i] = replByte;
				}
			}
		}
		
		i = shiftLeftIdx + add;
		int numPos;
		// Copies digits left to right from shiftLeftIdx and steps over the value's decimal point.
		// Literal mask positions take their literal, while sign and currency slots are left for
		// the passes below.
		while (numIdx < value.length && i < temp.length) {
			int pos = i;
			if (numIdx == valuePointIdx && !ignoreSign) {
				numIdx++;
			} else {
				if (format.getByte(pos - add) == 0) {
					if (signPos != i && pos != ccPos) {
						temp[i] = value[numIdx++];
					}
				} else {
					temp[i] = (char) format.getByte(pos - add);
				}
				i++;
			}
			if (pos == ccPos 
					&& curs.length > 1) {
				add = curs.length - 1;
				i += add;
			}
		}
		
		// Writes the currency sign at its computed position, or right-aligned at the end when
		// ccPos is -1; characters that would go past the end are dropped.
		if (format.getFoundCurrencyChar()) {		
			numPos = ccPos != -1 ? ccPos : (temp.length - curs.length);
			i = 0;
			while ((i < curs.length) && (numPos < temp.length)) {
				temp[numPos++] = curs[i++];
			}
		}
		
		// For sign code 0, writes '+' or '-'; for 1, writes '-' or a space. Codes 2 and 3 fill the
		// last two positions with CR or DB when negative and with spaces otherwise. A sign
		// position of -1 falls back to the last character.
		if (format.getSigned()) {
			numPos = signPos != -1 ? signPos : (temp.length - 1);
			switch(format.getSign()) {
				case 0: // 'S'    
					if (negative) {
						temp[numPos] = '-';
					} else {
						temp[numPos] = '+';
					}
					break;
			
				case 1: // '+' 
					if (negative) {
						temp[numPos] = '-';
					} else {
						temp[numPos] = ' ';
					}
					break;
					
				case 2: // 'CR'
					if (negative) {
						temp[temp.length - 2] = 'C';
						temp[temp.length - 1] = 'R';
					} else {
						temp[temp.length - 2] = ' ';
						temp[temp.length - 1] = ' ';
					}
					break;

				case 3: // 'DB'
					if (negative) {
						temp[temp.length - 2] = 'D';
						temp[temp.length - 1] = 'B';
					} else {
						temp[temp.length - 2] = ' ';
						temp[temp.length - 1] = ' ';
					}
			}
		}
		 
		// When the result starts with a non-digit, each '.' or ',' before the first digit in the
		// integer part is removed by shifting the characters before it one place right. Position 0
		// then becomes a space unless it holds '*'.
		char z = temp[0];
		if ((z < '0') || (z > '9')) {
			numPos = decPointPos >= 0 ? decPointPos : temp.length;
			for (i = 1; i < numPos; i++) { 
				z = temp[i];
				if ((z >= '0') && (z <= '9')) {
					break;
				} else {
					if ((z != '.') && (z != ',')) {
						continue;
					}
				}
				int j = i;
				for (; j > 0; j--) {
					temp[j] = temp[j - 1];
				}
				if (temp[0] != '*') {
					temp[0] = ' ';
				}
			}
		}
		PicN.charToMemory(temp, memory, curOffset, temp.length);
	}
	
	public String toString() {
		// Decodes the stored national characters, so the text is exactly what internalSet or
		// updateMemory wrote.
		return new String(PicN.byteToChar(getMemory(), getOffset(), getLen()));
	}
	
	/**
	 * Rebuilds num from the edited text, passing format.getDecLen() to CobolNum.get;
	 * checkNumericContent runs first only when checkNC is non-zero.
	 */
	void updateCache(Memory memory, CobolNum num) {
		if (checkNC != 0)
			checkNumericContent();
		
		char[] chars = PicN.byteToChar(memory, getOffset(), getLen());
		num.set(	CobolNum.get(	new String(chars), 
									format.getDecLen()),
					false,
					false);
		return;
	}
	
	public CobolVar moveTo(PicX destination) {
		// The edited text, not the numeric value, is moved into the alphanumeric target.
		destination.set(toString());
		return this;
	}
	
	/**
	 * The length of this variable in character units.
	 */
	public int getLength() {
		// getLen() is in bytes, two per character unit.
		return getLen() / 2;
	}

	/**
	 * Moves this value, viewed as a PicN, into the given table element.
	 */
	public void valueToTable(
			CobolVar elementToBeCopied,
			int[] elemdim,
			int[] mdim, 
			int element) {

		// A PicN over the same memory, offset and maximum length lets the table copy treat the
		// edited text as plain national data.
		CobolVar initializingVar = new PicN(getMemory(), getOffset(), getMaxLength(), dimensionsSize, 
				dimensions, null, isDecPointComma, isJustified);
		elementToBeCopied.moveToTable(initializingVar, elemdim, mdim, element);
	}
}
