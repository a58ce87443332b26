package com.veltera.types;

import com.veltera.rts.Factory;
import com.veltera.rts.IPicNumEdit;

import java.io.UnsupportedEncodingException;

public final class PicNumEditN extends PicNumEdit implements IPicNumEdit, EncBytes {

	/**
	 * Constructor for a national Numeric Edited item.
	 * This constructor uses memory space shared by other PicXxx objects.
	 * 
	 * @param memory The area of memory to use.
	 * @param offset Offset of this object inside the memory.
	 * @param maxLength Allocated length for this object.
	 * @param dimensionsSize Array containing the number of digits for each
	 *          dimension of the Numeric Edited inside the array.
	 * @param dimensions Array containing the dimension for each index of the
	 *          Numeric Edited inside the array.
	 * @param picture Value of the pic clause.
     * @param editing Value of the editing clause 
     * @param isdecpointcomma True if decpointcomma is active
     * @param isjustified True if justified is active
     * @param currencySign Currency character, also used as currency sign
	 */
	public PicNumEditN(byte[] memory, int offset, int maxLength,
			int[] dimensionsSize, int[] dimensions, String picture, 
            String editing, boolean isdecpointcomma, boolean isjustified, char currencySign) {
		// The single currency character is also used as the currency text.
		this(memory, offset, maxLength, dimensionsSize, dimensions, picture, 
				editing, isdecpointcomma, isjustified, String.valueOf(currencySign), currencySign);
	}

    /**
     * currencySign is the text written for the currency sign and may span several positions.
     * currencyChar is passed along with it to the picture analyzer.
     */
    public PicNumEditN(byte[] memory, int offset, int maxLength, int[] dimensionsSize,
    		int[] dimensions, String picture, String editing, boolean isdecpointcomma, boolean isjustified, String currencySign, char currencyChar) {
        super(memory, offset, maxLength, dimensionsSize, dimensions, picture, editing, isdecpointcomma, isjustified, currencySign, currencyChar);
    }

	/**
	 * Constructor for a national Numeric Edited item.
	 * This constructor uses memory space shared by other CobolVar objects.
	 * 
	 * @param var Existing variable from which memory of this object is shared with.
	 * @param offset Offset from the start of var's memory to lock the first byte.
	 * @param maxLength Allocated length for this object.
	 * @param dimensionsSize Array containing the number of digits for each
	 *          dimension of the Numeric Edited inside the array.
	 * @param dimensions Array containing the dimension for each index of the
	 *          Numeric Edited inside the array.
	 * @param picture Value of the pic clause.
     * @param editing Value of the editing clause 
     * @param isdecpointcomma True if decpointcomma is active
     * @param isjustified True if justified is active
     * @param currencySign Currency character, also used as currency sign
	 */
	public PicNumEditN(CobolVar var, int offset, int maxLength,
			int[] dimensionsSize, int[] dimensions, String picture, 
            String editing, boolean isdecpointcomma, boolean isjustified, char currencySign) {
		this(var, offset, maxLength, dimensionsSize, dimensions, picture, editing, isdecpointcomma, isjustified, String.valueOf(currencySign), currencySign);
	}
    
    public PicNumEditN(CobolVar var, int offset, int maxLength,
            int[] dimensionsSize, int[] dimensions, String picture, 
                String editing, boolean isdecpointcomma, boolean isjustified, String currencySign, char currencyChar) {
        super(var, offset, maxLength, dimensionsSize, dimensions, picture, editing, isdecpointcomma, isjustified, currencySign, currencyChar);
    }

	/**
	 * Constructor for a national Numeric Edited item, not justified, using '$' as currency sign.
	 * This constructor uses memory space shared by other PicXxx objects.
	 * 
	 * @param memory The area of memory to use.
	 * @param offset Offset of this object inside the memory.
	 * @param maxLength Allocated length for this object.
	 * @param dimensionsSize Array containing the number of digits for each
	 *          dimension of the Numeric Edited inside the array.
	 * @param dimensions Array containing the dimension for each index of the
	 *          Numeric Edited inside the array.
	 * @param picture Value of the pic clause.
     * @param editing Value of the editing clause 
     * @param isdecpointcomma True if decpointcomma is active
	 */
	public PicNumEditN(byte[] memory, int offset, int maxLength, int[] dimensionsSize, 
					  int[] dimensions, String picture, String editing, boolean isdecpointcomma) {
        super(memory, offset, maxLength, dimensionsSize, dimensions, picture, editing, isdecpointcomma, false, "$", '$');
    }

    
	/**
	 * Constructor for a national Numeric Edited item, not justified, using '$' as currency sign.
	 * This constructor uses memory space shared by other CobolVar objects.
	 * 
	 * @param var Existing variable from which memory of this object is shared with.
	 * @param offset Offset from the start of var's memory to lock the first byte.
	 * @param maxLength Allocated length for this object.
	 * @param dimensionsSize Array containing the number of digits for each
	 *          dimension of the Numeric Edited inside the array.
	 * @param dimensions Array containing the dimension for each index of the
	 *          Numeric Edited inside the array.
	 * @param picture Value of the pic clause.
     * @param editing Value of the editing clause 
     * @param isdecpointcomma True if decpointcomma is active
	 */
	public PicNumEditN(CobolVar var, int offset, int maxLength, int[] dimensionsSize, 
					  int[] dimensions, String picture, String editing, boolean isdecpointcomma) {
        super(var, offset, maxLength, dimensionsSize, dimensions, picture, editing, isdecpointcomma, false, "$", '$');
    }
	
    /**
     * National items use the national picture analyzer.
     */
    protected PictureAnalyzer createPictureAnalyzer(String picture, boolean isDecPointComma, String currencySign, char currencyChar) {
        return new PictureAnalyzerN(picture, isDecPointComma, currencySign, currencyChar);
    }
    
    /**
     * Writes the edited form of val into memory at curOffset.
     */
    void updateMemory(byte[] memory, CobolNum val) {
        // Zero values are handled here only for BLANK WHEN ZERO and star-when-zero pictures. Every
        // other value goes to the superclass.
        if(val.signum() == 0) {
    		if (blankWhenZero) {
            	// Memory holds two bytes per character, so the char buffer is half of length().
            	char[] chars = new char[length()/2];
            	Factory.myFill(chars, 0, chars.length, ' ');
            	PicDisplayN.set(chars, memory, curOffset);
            	return;
        	}
            if(format.isStarWhenZero()) {
                char[] chars = new char[length()/2];
            	int ccEnd = format.getCCEnd();
            	int ccOff = 0;
                for(int i = 0; i < chars.length; i++) {
                	byte curByte = format.getByte(i - ccOff);
                    if(curByte == 0) {
                        chars[i] = '*';
                    } else {
                        chars[i] = (char)curByte;
                    }
                    // At ccEnd the extra length of a multi-character currency sign is filled with
                    // '*'. i is advanced past those positions.
                    if (i == ccEnd) {
						int nSet = format.currencySignBytes.length - 1;
						if (nSet > 0) {
							for (int j = 0; j < nSet; j++) {
								chars[++i] = '*';
							}
							ccOff = nSet;
						}
					}
                }
                PicDisplayN.set(chars, memory, curOffset);
				return;
            }
        }
		super.updateMemory(memory, val);
    }

    
    /**
     * Edits the numeric text between offset and off2 into the picture and writes it as national
     * characters. When intDotPortion is true, the whole text is taken as integer digits with no
     * sign or point.
     */
    protected void internalSet(byte[] bytes, int offset, int off2, boolean intDotPortion, byte[] memory) {
        if(off2-offset <= 0) {
    		// an empty value is handled as zero
            bytes = new byte[] {'0'};
            offset = 0;
            off2 = 1;
            intDotPortion = false;
        }
        char[] val = new char[length()/2];
        char[] buffer = null;
		try {
			// If the encoding name is not supported, the platform default charset is used instead.
			buffer = new String(bytes, offset, off2 - offset, encoding).toCharArray();
		} catch (UnsupportedEncodingException e) {
			buffer = new String(bytes, offset, off2 - offset).toCharArray();
		}
		boolean negative = false;
        int bytesOffset = 0;
        int valOffset = 0;
        if(intDotPortion == false &&
        		 buffer[0] == '-') {
        	bytesOffset++;
        	// A minus on an unsigned picture is dropped, so the absolute value is stored.
        	if (format.getSigned())
        		negative = true;
        	else
        		negative = false;
        }
        //getting number of characters in integer part
        int numDigits = 0;
        if (intDotPortion) {
			numDigits = buffer.length;
		} else {
			for (int i = 0; i < buffer.length; i++) {
				if (buffer[i] == '.') {
					break;
				} else {
					numDigits++;
				}
			}
		}
        int startDecimals = numDigits;
        
        // integer positions of the picture not covered by the value
        numDigits=format.getIntLen() - numDigits + bytesOffset;
        // calculating initial value of valOffset
        valOffset=(numDigits < 0) ? 0 :numDigits;
        
        int ccStart = format.getCCStart();
        int signPosition = format.getSignPosition();
        // skipping editing characters, sign and currency sign positions
        for (int i = 0; i <= valOffset; i++) {
            if (format.getByte(i) != 0 || signPosition == i || i == ccStart) {
                valOffset++;
            }
        }
        // skipping a leading zero of the integer part
        if (buffer[bytesOffset] == '0' && !intDotPortion) {
            bytesOffset++;
            valOffset++;
        }
        // skipping integer digits that don't fit in the picture
        if (numDigits < 0) {
            // High-order digits that do not fit are dropped. Example: intLen 4 and "123456" give
            // numDigits -2, so copying starts at "3456".
            bytesOffset -= numDigits;
        }
        
        int signPos = signPosition;
        int decimalPoint = format.getDecimalPointPosition();
        
        // finding floating sign position
        if (format.getFoundSign() && format.getSignOnHead()) {
            // The sign floats only when its picture position is not left of the first digit. It is
            // then moved over following insertion characters, stopping at the decimal point or the
            // last position.
            if(signPosition >= valOffset) {
                signPos = valOffset;
                valOffset++;
                int j = valOffset;
                while (signPos < val.length - 1 && format.getByte(j) != 0 && j++ != decimalPoint) {
                    signPos++;
                }
            }
        }
        
        // finding currency sign position
        int ccPos = ccStart;
        if (format.getFoundCurrencyChar()) {
            // The currency sign floats the same way. When it is the last picture position, it is
            // placed one past the first digit position.
            if (ccStart >= valOffset) {
                ccPos = valOffset;
                int j = ccPos + 1;
                int formatLength = format.length();
                if (j < formatLength) {
                    valOffset++;
                    while (j < formatLength && ccPos < val.length && format.getByte(j) != 0 && j != decimalPoint) {
                        j++;
                        ccPos++;
                    }
                } else {
                    ccPos++;
                }
            }
        }
        
        // filling the editing characters; currencyCharOff is the extra length of a multi-char currency sign
        int currencyCharOff = 0;
        char replacementChar = (char)format.getReplacementByte();
        char[] curCurrencySign = format.currencySign.toCharArray();
        for(int i = 0; i < val.length; i++ ) {
            // Positions after a multi-character currency sign are shifted by currencyCharOff when
            // reading format, because the picture holds one position for the sign while val holds
            // the whole sign text. format index is therefore val index minus currencyCharOff from
            // there on.
            val[i] = (char)format.getByte(i-currencyCharOff);
            if(i == 0 && val[i] != 0) {
                // leading editing character, keep it
            } else if(i-currencyCharOff < format.getReplacementPosition()) {
                val[i] = replacementChar;
            } else if (val[i] != 0) {
                // editing character inside the range, keep it
            } else {
                val[i] = '0';
            }
            
            // The extra positions taken by a multi-character currency sign are pre-filled with the
            // replacement character.
            if (i == ccPos && curCurrencySign.length > 1) {
                currencyCharOff = curCurrencySign.length-1;
                for (int j=0; j < currencyCharOff; j++) {
                	val[++i] = replacementChar;
                }
            }
        }
        valOffset += currencyCharOff;
        
        // copying the digits of the value
        while (bytesOffset < buffer.length &&
    			valOffset < val.length) {
            int valOld = valOffset;
			// The value's decimal point is consumed without writing, because the picture supplies
			// its own point.
			if (bytesOffset == startDecimals &&
					!intDotPortion) {
				// skipping the decimal point of the value
				bytesOffset++;
			} else {
				if (format.getByte(valOffset-currencyCharOff) == 0) {
	        		// Digit positions reserved for the floating sign or currency sign are passed
	        		// over without consuming a digit.
	        		if (signPos != valOffset &&
							valOffset != ccPos)
						val[valOffset] = buffer[bytesOffset++];
	        	} else {
					val[valOffset] = (char)format.getByte(valOffset - currencyCharOff);
				}
	            valOffset++;
			}	
			// On passing the currency position, copying jumps over the extra positions of a
			// multi-character sign.
			if (valOld == ccPos && curCurrencySign.length > 1) {
                currencyCharOff = curCurrencySign.length-1;
                valOffset += currencyCharOff;
            }
        }
        
        if (format.getFoundCurrencyChar()) {
			if (ccPos != -1)
				valOffset = ccPos;
			else
				valOffset = val.length-curCurrencySign.length;
			for (int j = 0; j < curCurrencySign.length ; j++) {
				if (valOffset >= val.length)
					break;
				val[valOffset++] = curCurrencySign[j];
			}
		}
 
 		if(format.getSigned()) {
 			// With no sign position, the sign goes in the last character.
 			if (signPos != -1)
 				valOffset = signPos;
            else
                valOffset = val.length-1;
            switch(format.getSign()) {
            case 0: // plus sign
            	if(negative) {
                    val[valOffset] = '-';
                } else {
                    val[valOffset] = '+';
                }
                break;
            case 1: // minus sign
            	if(negative) {
                    val[valOffset] = '-';
                } else {
                    val[valOffset] = ' ';
                }
                break;
            case 2: // CR
                if(negative) {
                    // CR and DB always occupy the last two characters, whatever signPos holds.
                    val[val.length - 2] = 'C';
                    val[val.length - 1] = 'R';
                } else {
                    val[val.length - 2] = ' ';
                    val[val.length - 1] = ' ';
                }
                break;
            case 3: // DB
            	if(negative) {
                    val[val.length - 2] = 'D';
                    val[val.length - 1] = 'B';
                } else {
                    val[val.length - 2] = ' ';
                    val[val.length - 1] = ' ';
                }
                break;
            default:
                break;
            }
        }
 		
        // separators before the first digit are shifted out, blanking the first position
        if( (val[0] < '0') || (val[0] > '9') ) {
        	int maxLoop = decimalPoint >= 0 ? decimalPoint : val.length;
        	for (int j = 1; j < maxLoop; j++) {
        		char curChar = val[j];
        		if ((curChar < '0') || (curChar > '9')) {
					if (curChar == '.' || curChar == ',') {
						for (int k = j; k > 0; k--) {
							val[k] = val[k - 1];
						}
						if (val[0] != '*')
							val[0] = ' ';
					}
				} else
        			break;
        	}
        }
        
        PicDisplayN.set(val, memory, curOffset);
    }
    
    void updateCache(byte[] memory, CobolNum val) {
        // Numeric content is checked before parsing only when checkNC is set.
        if(checkNC != 0) {
            checkNumericContent();
        }
    	// The value is re-read from the edited characters, using the picture's decimal length.
    	val.set(
                CobolNum.get(new String(PicN.byteToChar(memory, getOffset(), getLen())), format.getDecLen()),
                false, false);
    }

    public String toString() {
        return new String(PicN.byteToChar(getMemory(), getOffset(), getLen()));    	
    }
	
	public CobolVar moveTo(PicX pic) {
		// The edited text is moved, not the numeric value.
		pic.set(toString());
		return this;
	}
	
	public int getLength() {
		// Length in characters, two bytes each.
		return getLen()/2;
	}
	
	public void valueToTable(CobolVar val, int[] dimensionsSize, int[] dimensions, int dimension)  {
		// The same memory is handed on as a PicN view with no picture.
		val.moveToTable(
				new PicN(getMemory(), getOffset(), getMaxLength(), 
						this.dimensionsSize, this.dimensions, null,
	 				    isDecPointComma, isJustified), 
				dimensionsSize, dimensions, dimension);
	}
}
