/*
 * Stores a signed or unsigned fixed-point number as one character per digit, each character taking
 * two bytes of the backing memory. The sign is either a separate '+'/'-' character or folded into
 * the first or last digit through one of five digit-to-character tables chosen at construction.
 * Writes go through updateMemory, which takes a long path when the field has at most 18 digits and
 * a BigCobolDec path otherwise. Reads come back through updateCache with the same split. Both
 * directions build or parse a char array and convert it with PicN.charToByte and PicN.byteToChar,
 * so the sign flags and the chosen table must agree between writing and reading.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.IPicN;
import com.veltera.rts.SignEncOpt;

import java.util.Arrays;

public class PicDisplayN extends NumericVar implements IPicN,SignEncOpt {

	private static final long serialVersionUID = 123L;



  /**
   * The row index is the digit. Column 0 holds the character written for a non-negative digit and
   * column 1 the one for a negative digit. getInternalSignDigit relies on rows 1 to 9 of each
   * column being consecutive characters.
   */
  final static char[][] c_dca_encoded_sign={
    {'0','}'},
    {'1','J'},
    {'2','K'},
    {'3','L'},
    {'4','M'},
    {'5','N'},
    {'6','O'},
    {'7','P'},
    {'8','Q'},
    {'9','R'}
  };
  final static char[][] c_dci_encoded_sign={
    {'{','}'},
    {'A','J'},
    {'B','K'},
    {'C','L'},
    {'D','M'},
    {'E','N'},
    {'F','O'},
    {'G','P'},
    {'H','Q'},
    {'I','R'}
  };
  final static char[][] c_dcm_encoded_sign={
    {'0','p'},
    {'1','q'},
    {'2','r'},
    {'3','s'},
    {'4','t'},
    {'5','u'},
    {'6','v'},
    {'7','w'},
    {'8','x'},
    {'9','y'}
  };
  final static char[][] c_dcb_encoded_sign={
    {'0','@'},
    {'1','A'},
    {'2','B'},
    {'3','C'},
    {'4','D'},
    {'5','E'},
    {'6','F'},
    {'7','G'},
    {'8','H'},
    {'9','I'}
  };
  final static char[][] c_dcr_encoded_sign={
    {'0',' '},
    {'1','!'},
    {'2','"'},
    {'3','#'},
    {'4','$'},
    {'5','%'},
    {'6','&'},
    {'7', 0x27},
    {'8','('},
    {'9',')'}
  };
  /**
   * Indexed by a digit value from 0 to 9 on every write path.
   */
  final static char[] c_encoded_digits={
  	'0','1','2','3','4','5','6','7','8','9','-','.'
  };
  
  private boolean signSeparated;
  private boolean signLeading;

  private final char[][] c_encoded_sign;
  /**
   * Sets both sign flags and picks the table: encodings 1 to 4 select the dci, dcm, dcb and dcr
   * tables, and any other value falls back to c_dca_encoded_sign.
   */
  private char[][] init(int signEncoding,boolean signSeparated,boolean signLeading) {
    this.signSeparated=signSeparated;
    this.signLeading=signLeading;
    
    switch (signEncoding) {
      case 1:
        return c_dci_encoded_sign;
      case 2:
        return c_dcm_encoded_sign;
      case 3:
        return c_dcb_encoded_sign;
      case 4:
        return c_dcr_encoded_sign;      
      default:
    }
    return c_dca_encoded_sign;
  }
	public PicDisplayN(byte[] mem, int off, int iLen, int dLen, boolean sign, 
			int[] indices,int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent) {
		// The byte length is twice the character count, and only a separate sign adds a character.
		// For example, 3 integer and 2 decimal digits with a separate sign give (3+2+1)*2 = 12
		// bytes, while an embedded sign gives 10.
		super(mem, off, iLen, dLen, sign,(iLen+dLen+((signSeparated && sign) ? 1:0))*2, indices, indOff, e,checkNumericContent);
    c_encoded_sign=init(signEncoding,signSeparated,signLeading);
	}

	public PicDisplayN(CobolVar obj, int off, int iLen, int dLen, boolean sign, 
			int[] indices, int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent) {
		super(obj, off, iLen, dLen, sign,(iLen+dLen+((signSeparated && sign) ? 1:0))*2, indices, indOff, e,checkNumericContent);
    c_encoded_sign=init(signEncoding,signSeparated, signLeading);
	}
	
	/**
	 * Takes digits from the units end with getDecDigit(0) followed by shift(-1) and writes them
	 * right to left. High-order digits that do not fit the field's width are not written.
	 */
	private void putBDToMem(byte[] mem, BigCobolDec bd) {
    boolean neg = false;
		bd=new BigCobolDec(bd);
    // default size is intLen_p+decLen_p+sign
    char[] b = new char[(end-curOffset)/2];
    int ix=b.length-1;
    int iStart=0;
    // A negative value in an unsigned field is written as its digits only.
    if (bd.isNegative()) {
    	if (signed)
    		neg = true;
    }
		char c;
		c = c_encoded_digits[(int)bd.getDecDigit(0)];
		bd.shift(-1);
		// The units digit is placed first because a trailing sign shares its end of the field. A
		// separate sign goes last with the digit before it, while an embedded sign replaces the
		// digit with its encoded form.
		if (signed) {
			if (signSeparated) {
				if (signLeading) {
					// A separate leading sign reserves b[0], so the digit loop stops at index 1.
					iStart++;
				} else {
					b[ix--] = neg ? '-' : '+';
				}
				b[ix--] = c;
			} else {
				if (signLeading) {
					b[ix--] = c;
				} else {
					b[ix--] = encodeSign(neg,c);
				}
			}
		} else {
			b[ix--] = c;
		}
  
    while(ix >= iStart) {
    	c = c_encoded_digits[(int)bd.getDecDigit(0)];
			bd.shift(-1);
   		b[ix--] = c;
    }

  	if (signed) {
  		if (signSeparated) {
	  		if (signLeading) {
	    		b[0] = neg ? '-' : '+';
	    	}
	    } else {
	    	// With an embedded leading sign the loop has already written the top digit to b[0] and
	    	// c still holds it, so that digit is re-encoded in place.
	    	if (signLeading) {
	    		b[0] = encodeSign(neg,c);
	    	}
	    }
	  }    

    set(b,mem,curOffset);
  }
	
	/**
	 * Each char becomes two bytes, which matches the doubled length given to the superclass.
	 */
	static void set(char[] b,byte[] mem,int curOffset) {
		byte[] bb=new byte[b.length*2];
		PicN.charToByte(b, bb,0,bb.length);
    Factory.myArraycopy(bb, 0, mem,curOffset, bb.length);
	}
  
  
	/**
	 * Fills a char array of the field's width from the unscaled long using %10 and /10 from the
	 * right end. Remaining positions are padded with '0', digits that do not fit are dropped, and
	 * the sign is then placed according to the flags.
	 */
	private void putLongToMem(byte[] mem, long l) {
		int iStart=0;
    // default size is intLen_p+decLen_p+sign
    char[] b = new char[(end-curOffset)/2];
  
  	if (signed) {
  		if (signSeparated) {
	  		if (signLeading) {
	  			int ix=b.length-1;
	    		if ( l < 0 ) {
	    			l = -l;
	    			b[iStart++] = '-';
	    		} else {
	    			b[iStart++] = '+';
	    		}
		    	while (l != 0 && ix>=iStart) {
	    			b[ix--] = c_encoded_digits[(int)(l % 10)];
	    			l /= 10;
		    	}
		    	while (ix>=iStart) {
	      		b[ix--] = c_encoded_digits[0];      
	    		}
	    	} else {
	    		int ix=b.length-1;
	    		if ( l < 0 ) {
	    			l = -l;
	    			b[ix--] = '-';
	    		} else {
	    			b[ix--] = '+';
	    		}
		    	while (l != 0 && ix>=iStart) {
	    			b[ix--] = c_encoded_digits[(int)(l % 10)];
	    			l /= 10;
		    	}
		    	while (ix>=iStart) {
	      		b[ix--] = c_encoded_digits[0];      
	    		}
	    	}
	    } else {
	    	if (signLeading) {
	    		int ix=b.length-1;
	    		int i=0; //SIGNED la by default ho come secondo indice il valore unsigned,
	    		if ( l < 0 ) {
	    			l = -l;
	    			i = 1; // ossia quello negativo
	    		}
		    	// Digits stop at index 1, and after the loop l holds the digit for b[0], which is
		    	// written in encoded form. For example, -123 in 3 chars with the default table
		    	// becomes "J23".
		    	while ( l != 0  && ix>iStart) {
	    			b[ix--] = c_encoded_digits[(int)(l % 10)];
	    			l /= 10;
		    	}
		    	while (ix>iStart) {
	      		b[ix--] = c_encoded_digits[0];      
	    		}
		    	b[iStart] = c_encoded_sign[(int)(l % 10)][i];
	    	 
	    	} else {
	    		int ix=b.length-1;
	    		// The units digit carries the sign: -123 in 3 chars with the default table becomes
	    		// "12L".
	    		if (l < 0) {
	    			l = -l;
	    			b[ix--] = c_encoded_sign[(int)(l % 10)][1];
	    		} else {
	    			b[ix--] = c_encoded_sign[(int)(l % 10)][0];
	    		}
	        l /= 10;
	      	while (l != 0 && ix>=iStart) {
	  	    	b[ix--] = c_encoded_digits[(int)(l % 10)];
	      		l /= 10;
	    		}
	      	while (ix>=iStart) {
	      		b[ix--] = c_encoded_digits[0];      
	    		}
	    		
	    	}  
			}
		} else {
			int ix=b.length-1;
	    // Unsigned fields store the absolute value.
	    if (l < 0) l = -l;
	    while ((l != 0) && ix>=iStart) {
        b[ix--] = c_encoded_digits[(int)(l % 10)];
        l /= 10;
      }
      while (ix>=iStart) {
        b[ix--] = c_encoded_digits[0];
      }
		}
    set(b,mem,curOffset);
  }

	@Override
	void updateMemory(byte[] mem,CobolNum bd) {
	  // Fields of up to 18 digits fit the long path; wider fields go through BigCobolDec.
	  if ( intLen + decLen <= 18 ) {
	    putLongToMem(mem,bd.getUnscaledLong());
	  } else {
	    putBDToMem(mem,bd.bigCobDecValue());
	  }
	}
	
	@Override
	void updateMemory(byte[] mem) {
	  if ( intLen + decLen <= 18 ) {
	    putLongToMem(mem, num().getUnscaledLong());
	  } else {
	    putBDToMem(mem, num().bigCobDecValue());
	  }
	}

	/**
	 * Resets the cached unscaled value to zero and writes zeros with a positive sign. The sign is
	 * '+' when separate, or row 0, column 0 of the table when embedded.
	 */
	public void defaultInitialize() {
		theValue.lnUnscValue=0;
	  char[] b = new char[(end-curOffset)/2];
    Arrays.fill(b, '0');
  	if ( signed ) {
  		if (signLeading) {
  			if (signSeparated) {
  				b[0] = '+';
  			} else {
  				b[0] = c_encoded_sign[0][0];
  			}
  		} else {
  			if (signSeparated) {
  				b[b.length-1] = '+'; 
  			} else {
  				b[b.length-1] = c_encoded_sign[0][0]; 
  			}
  		}
    }
    set(b,getMemory(),curOffset);
  }  
   
	/**
	 * Decodes an embedded sign character back to its digit before the range check, so an
	 * overpunched end character counts as a digit. In a signed field a '+' or '-' passes at any
	 * position; in an unsigned field it fails.
	 */
	public boolean isNumeric() {
    char[] b = PicN.byteToChar(getMemory(),curOffset,end-curOffset);
    for(int ix =0 ; ix < b.length; ix++) {
	    char c = b[ix];
	    if (ix==0 && signed && signLeading && !signSeparated) {
	      c = decodeSign(myIsNegative(b),c);
	    } 
	    if (ix==b.length-1 && signed && !signLeading && !signSeparated) {
	      c = decodeSign(myIsNegative(b),c);
	    }
	    if ( c < '0' || c > '9') {
	      if ( c != '+' && c != '-' ) {
	          return false;
	      } else if (!signed) {
	        return false;
	      }
	    }
	  }
	  return true;
  }
	/**
	 * Counts characters, not bytes: half of getLen(), or 0 when no memory is attached.
	 */
	public int getLength() {
		if (getMemory() == null) return 0;
		  //che getLen() torni in Byte e' coerente con la definizione di PIC_DISPLAY
		return getLen()/2;
	}
	public boolean isNegative() {
	  return isNumeric() && num().isNegative();
	}
  @Override
  void updateCache(byte[] mem,CobolNum n) {
  	// A nonzero checkNC runs the content check before the value is parsed.
  	if (checkNC!=0)
  		checkNumericContent();
  	
    if (intLen + decLen <= 18) {
      n.set(getLongFromMem(mem),decLen);
    } else {
      n.set(getBDFromMem(mem));
    }
  }

  /**
   * Weights each digit by CobolNum.fact[fix], where fix counts places from the units digit, and
   * skips the position holding a separate sign.
   */
  private long getLongFromMem(byte[]mem) {
    long ret = 0;
    char[] b = PicN.byteToChar(mem,curOffset,end-curOffset);
    int ix;
    int fix=0;
    if (signed) {
    	if (signSeparated) {
		    if (signLeading) {
		      ix = b.length-1;
		      while(ix > 0) {
		        ret += ((b[ix] - '0')*CobolNum.fact[fix]);
		        ix--;
		        fix++;
		      }
		      if (b[0] == '-' ) {
		        ret = -ret;
		      }
		    } else {
		      ix = b.length-2;
		      while (ix >= 0) {       
		        ret += (b[ix]- '0')*CobolNum.fact[fix];
		        ix--;
		        fix++;
		      }
		      if (b[b.length-1] == '-') {
		        ret = -ret;
		      }
		    }
      } else { //SECONDO CASO NEL QUALE SIGNED E' SCRITTO CON UNA QUALCHE CODIFICA
		    if (signLeading) {
		      ix =b.length-1;
		      fix =0;
		      int q;
		      while (ix > 0) {
		        ret += ((b[ix] - '0')*CobolNum.fact[fix]);
		        ix--;
		        fix++;
		      }
		      // q is -(d+1) for a negative digit d, so ++q restores -d and the top digit is added
		      // after the lower digits are negated.
		      if ((q = getInternalSignDigit(b[0])) < 0) {
		        ret = -ret+ ( ++q * CobolNum.fact[fix]);
		      } else {
		        ret = ret+ (q * CobolNum.fact[fix]);
		      }
		    } else {
		      ix = b.length-2;
		      int q;
		      // fix starts at 1 because the last character holds the units digit, which is added
		      // as q after the loop.
		      fix = 1;
		      while (ix >= 0) {       
		        ret += ((b[ix] - '0')*CobolNum.fact[fix]);
		        ix--;
		        fix++;
		      }
		      if ((q = getInternalSignDigit(b[b.length-1])) < 0) {
		        // For example, "12L" with the default table gives q = -4 and ++q = -3, so the
		        // result is -(1*fact[2] + 2*fact[1] + 3).
		        ret = -ret + ++q;
		      } else {
		        ret += q;
		      }
		    }
      } 
    } else {
    	ix = b.length-1;
      fix=0;
      while (ix >= 0) {
        ret += ((b[ix] - '0')*CobolNum.fact[fix]);
        ix--;
        fix++;
      }
    }
    return ret;
  }
  
  /**
   * Copies digits into c from the right, decoding an embedded sign character to a plain digit and
   * leaving out a separate sign. getBD then builds the value from c starting at ic, with the sign
   * from myIsNegative and scale decLen.
   */
  private BigCobolDec getBDFromMem(byte[]mem) {

  	char[] b = PicN.byteToChar(mem,curOffset,end-curOffset);
    int ix=b.length-1;
    boolean neg = myIsNegative(b);
    char []c=new char[intLen+decLen+2];
    int ic=c.length;
    
    if ( signed ) {
	    if (signLeading) {
	      c[--ic] = b[ix--];
	    } else if (signSeparated) {
        ix--;
        c[--ic] = b[ix--];
	    } else {
	      c[--ic] = decodeSign(neg,b[b.length-1]);
	      ix--;
	    }
    } else {
    	c[--ic] = b[ix--];
    }
		for(;ix> 0;ix--) {
	    c[--ic] = b[ix];
		}
    if ( signed ) {
	    if (signLeading) {
    		if (!signSeparated) {
    			c[--ic] = decodeSign(neg,b[0]);
    		}
    	} else {
      	c[--ic] = b[ix];
    	}
    } else {
    	c[--ic] = b[ix];
    }
    return getBD(c,ic,neg,decLen);
  }
  
  
  /**
   * c & 0x0f turns '0'..'9' into rows 0..9.
   */
  private char encodeSign(boolean  neg,char c) { 
    int index = neg? 1: 0; //SIGNED
    return c_encoded_sign[c&0x0f][index];
  }
  /**
   * Finds c in the column for the given sign and returns the digit of its row. A character not
   * found there is returned unchanged, so plain digits pass through.
   */
  private char decodeSign(boolean  neg,char c) { 
    int index = neg? 1: 0; //SIGNED
    for(int i=0; i < c_encoded_sign.length;i++) {
      if (c_encoded_sign[i][index] == c) {
        return (char)(i+'0');
      }
    }
    return c;
  }
  private boolean myIsNegative(char[] b) {
  	if(signed) {
  		if(signSeparated) {
  			if(signLeading) {
  				 return (b[0] == '-') ? true : false;	
        } else {
          return (b[b.length-1] == '-') ? true : false;
        }
  		} else {
  			if (signLeading) {
          return myIsNegative(b[0]);
        } else {
          return myIsNegative(b[b.length-1]);
        }
  		}
  	} else {
  		return false;
  	}
  }
  private boolean myIsNegative(char c) {
    return (getInternalSignDigit(c) < 0) ? true:false ;
  }

  /**
   * Maps a sign-carrying character to a code: d for a positive digit d and -(d+1) for a negative
   * one, so negative zero (-1) stays distinct from 0. Any character outside the table ranges
   * returns its low four bits.
   */
  private int getInternalSignDigit(char c) {
    char im0 = c_encoded_sign[0][1]; //indice 1 => negative
    char in0 = c_encoded_sign[1][1];
    char ip0 = c_encoded_sign[9][1];
    char m0 = c_encoded_sign[0][0];//indice 0 = > non negativo
    char n0 = c_encoded_sign[1][0];
    char p0 = c_encoded_sign[9][0];
    
    if ( c>=in0 && c<=ip0) {//ogni lettera abbia valore negativo da -2 in maniera decrescente
    	return -(c-in0+2);
    }else if (c>=n0 && c<=p0) {//ogni lettera con valore non negativo parte da 1 in maniera crescente
    	return c-n0+1;
    } else {//cifre
    	if (c == im0) {
    		return -1;
      } else if (c == m0){
      	return 0;
      } else {
      	return c&0x0f;
      }
    }
    
  }

	@Override
	public boolean isSignLeading() {
		return signLeading;
	}
	
	@Override
	/**
	 * @return Returns the signSeparated.
	 */
	public boolean isSignSeparated() {
		return signSeparated;
	}

	/**
	 * Rewrites the sign position of an already formatted digit string, which is the first char
	 * when leading and the last otherwise. It uses column 1 when neg is set and column 0
	 * otherwise.
	 */
	@SuppressWarnings("cast")
	@Override
	protected void encodeSign(StringBuffer sb, boolean neg) {
    int ix;
    int index;
    if (isSignLeading())
      ix = 0;
    else
      ix = sb.length()-1;
    index = neg ? 1:0;
    int ch = ((int)sb.charAt(ix))-'0';
    // Only chars that map to a row of c_encoded_sign are rewritten; anything else is left
    // as is.
    if (ch < c_encoded_sign.length) {
    	sb.setCharAt( ix, c_encoded_sign[ch][index]);
    }
	}
	
	/**
	 * A field failing isNumeric is passed to pic as raw bytes via setBytes; otherwise its numeric
	 * value is set. The method returns this field, not pic.
	 */
	public CobolVar moveTo92UD(PicNumEdit pic) {
		byte[] buffer = getMemory();
		boolean valueInvalid = !isNumeric();
		if(valueInvalid) {
			pic.setBytes(buffer, getOffset(), getLen());
		} else {
			pic.set(this);
		}
		return this;
	}
}
