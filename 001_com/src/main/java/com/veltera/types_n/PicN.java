/*
 * Implements a national-character item on top of PicX, with each character in two bytes whose
 * order is set by the shared UTFEndian handler. Strings and char arrays are encoded by the static
 * helpers, then copied into memory by set(byte[], ...), which truncates or pads with the two-byte
 * space and honours right justification. Reads decode the same bytes back into chars. Comparisons
 * go char by char, treating the shorter side as padded with spaces. Literals built from a string,
 * bytes or an int are marked final, so later sets leave them as they are.
 */
package com.veltera.types_n;

import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.IPicN;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.Memory;

/**
* The class implements a PIC N Cobol variable.<br>
* Each character is stored in 2 sequential bytes.
*
*/
public class PicN extends PicX implements IPicN {
	 private static final long serialVersionUID = 123L;
	 /**
	  * The static conversions and both fill patterns use this one handler, so encoding and
	  * decoding always agree on byte order.
	  */
	 private static final UTFEndian utfHandler = UTFEndian.noo(); 
	 private static final char fillCh = ' ';
	 /**
	  * fillBA and zeroBA are the two-byte encodings of space and '0', used when padding and
	  * filling.
	  */
	 private static final byte[] fillBA = utfHandler.charToByte(new char[]{fillCh}, new byte[2], 0, 1);
	 private static final byte[] zeroBA = utfHandler.charToByte(new char[]{'0'}, new byte[2], 0, 1);

    static byte[] stringToByte(String s, byte[] val) {
		  return stringToByte(s, val, 0, val.length);
    }
    static byte[] stringToByte(String s, byte[] val,int offset,int count) {
    	return charToByte(s.toCharArray(), val, offset, count);
    }
    static byte[] charToByte(char[] chA, byte[] val,int offset,int count) {
    	return utfHandler.charToByte(chA, val, offset, count);
    }
    static Memory charToMemory(char[] chA, Memory m, int offset, int count) {
    	return utfHandler.charToMemory(chA, m, offset, count);
    }
    
    public static char[] byteToChar(final Memory mem,final int srcBegin, final int byteCount) {
    	return utfHandler.byteToChar(mem, srcBegin, byteCount);
    }

	 public static PicN literalN(String entry) { return new PicN(entry); }

    public PicN(Memory memory, int pos, int len, int[] subsValue,
                  int[] maxSubsValue, String name, boolean decPointIsComma, boolean isJustified){
        super(memory, pos, len, subsValue, maxSubsValue, name,
                decPointIsComma, isJustified);
    }

    public PicN(CobolVar segment, int pos, int len, int[] subsValue,
                  int[] maxSubsValue, String name, boolean decPointIsComma, boolean isJustified) {
        super(segment, pos, len, subsValue, maxSubsValue, name,
                decPointIsComma, isJustified);
    }

    public PicN(String value) {
        // Two bytes are allocated per char, so "AB" gives a four-byte literal.
        super(stringToByte(value,new byte[value.length()*2]));
        isFinal = true;

    }

    private static byte[] adjByte(byte[] value) {
       // A single byte becomes one char with that byte as its low half: -1 gives FF FF, any other
       // b gives 00 b. The pair then goes through swapByteArray into the handler's order, and a
       // longer array is passed to swapByteArray and then used as it is.
       if(value.length==1) {
          byte[] ba = new byte[2];
          ba[1] = value[0];
          if(value[0]==-1) {
             ba[0] = -1;
          } else {
             ba[0] = 0;
          }
          utfHandler.swapByteArray(ba);
          return ba;
       } else {
          utfHandler.swapByteArray(value);
          return value;
       }
    }

    public PicN(byte[] value) {
       super(adjByte(value));
       isFinal = true;
    }

    /**
     * Builds a one character literal from the low 16 bits of the value.
     */
    public PicN(int val) {
        // The high byte is placed first, so 0x4142 gives bytes 41 42; the handler's byte order is
        // not applied here.
        super(new byte[]{(byte)((val & 0xff00) >> 8),(byte)(val & 0x00ff)});
        isFinal = true;
    }

   @Override
protected void set(NumericVar nv) {
		// the digits as characters, P scaling positions as zeros, as the default model gives them
		byte[] b = nv.toAlnumBytes();
		set(newString(b, 0, b.length), true);
	}

    public boolean set(char[] ca, boolean fill) {
       int len = ca.length;
       // Each char encodes to two bytes, so len*2 bytes are produced and stored.
       byte[] ba = charToByte(ca, new byte[len*2], 0, len*2);
		return  set(ba, 0, ba.length, fill);
    }

    public boolean set(String s,boolean fill) {
    	if (s == null)
    		return false;
    	return set(s.toCharArray(),fill);
    }

    /** A value (INVOKE RETURNING): the rest of the item spaces, as after a MOVE. */
    public boolean set(String s) {
    	return set(s, true);
    }

    /**
     * Stores the value justified right if the variable 
     * is declared with the justified right.
     */
	@Override
    public boolean set(byte[] val, int srcBegin, final int byteCount, boolean fill) {
       int varLen 		= getLen();
       int cur_offset 	= getOffset();
       int end 			= getEnd();
       int diff 			= varLen - byteCount;
       Memory mem 		= getMemory();
	// A final literal is never overwritten; false is returned on every path, reporting no
	// overflow.
	if(isFinal) { return false; }
	// diff is the free space in bytes. When the source is at least as long, only varLen bytes are
	// copied: justified takes the rightmost by starting at srcBegin-diff (10 source bytes into 6
	// gives diff -4, start srcBegin+4), otherwise the leftmost.
	if(diff<=0) {
		if(isJustified) {
			mem.set(cur_offset, val,srcBegin-diff,varLen);
		} else {
       	mem.set(cur_offset, val,srcBegin,varLen);
		}
    	} else {
			// A shorter source goes to the right end when justified, padding the left with spaces,
			// or else to the left end, padding the right; without fill the other bytes keep their
			// old contents.
			if(isJustified) {
				mem.set(cur_offset+diff, val,srcBegin,byteCount);
				if(fill) {
					mem.fill(cur_offset, end-byteCount, fillBA);
				}
			} else {
				mem.set(cur_offset, val,srcBegin,byteCount);
				if(fill) {
					mem.fill(cur_offset+byteCount, end, fillBA);
				}
			}
		}
       return false;
    }

    @Override
    public void set(PicX pX) {
       set(pX.toString(), true);
    }

    @Override
    public void set(PicNumEdit pNE) {
       // The edited text is encoded at two bytes per char before it is stored.
       String s = pNE.toString();
       set(stringToByte(s, new byte[s.length()*2]));
    }

    public void set(PicN pN) {
       super.set(pN);
    }

    public CobolVar moveTo(PicX pX) {
		// into a group its bytes as they are, two a character, as any group move
		if (pX.getChildren().hasMoreElements())
			return super.moveTo(pX);
		// An elementary PicX receives the decoded characters, not the two-byte encoding.
		pX.set(toString());
       return this;
   }

   @Override
	public int compareTo(NumericLiteralAll nla) {

			// The comparison is delegated with the operands swapped, so its sign is flipped back.
			return -nla.compareTo(this);
	}
	
    public int compareTo(CobolVar var) {
        if(var.isAll() && !(var instanceof PicN)) {
            // a figurative constant as MOVE puts it here (HIGH-VALUES: FFFF a character)
            PicN t = new PicN(new MemoryFast(getLen()), 0, getLen(), null, null, name, false, false);
            var.moveTo(t);
            return compareTo((CobolVar) t);
        }
        // The result is the difference of the first pair of chars that differ.
        char[] one = byteToChar(getMemory(), getOffset(), getLen());
        char[] two = var.toString().toCharArray();
        if(var.isAll() && two.length>0) {
            // a figurative constant or ALL literal is repeated to this item's length
            char[] t = new char[one.length];
            for(int i=0; i<t.length; i++) { t[i] = two[i%two.length]; }
            two = t;
        }
        // Beyond the shorter length, the longer side is compared with space: "AB" equals "AB  ",
        // and the first non-space char in the tail decides by its difference from ' '.
        int len = one.length <= two.length ? one.length : two.length;
        int k;
        for(k=0; k<len; k++) {
            if(one[k]!=two[k]) {
                return(one[k]-two[k]);
            }
        }
        if(one.length<two.length) {
            for(; k<two.length; k++) {
                if(fillCh!=(two[k])) {
                    return (fillCh - two[k]);
                }
            }
        } else {
            for(; k<one.length; k++) {
                if(one[k]!=fillCh) {
                    return(one[k]-fillCh);
                }
            }
        }
        return 0;
    }

   public int compareTo(NumericVar nv) {
       // An ALL numeric takes the char-by-char path; any other numeric is compared through its
       // basicToString text held in a temporary literal.
       if(nv.isAll()) { return compareTo((CobolVar)nv); }
       return super.compareTo(new PicN(nv.basicToString()));
   }
    
   public int compareTo(NumericLiteralAll nla, int[] ss) {
      return -nla.compareTo(this,ss);
   }

   public int compareTo(CobolVar var, int[] tableSubscripts) {
      // The subscripts are not used; the whole item is compared.
      return compareTo(var);
   }

   public int compareTo(NumericVar nv, int[] tableSubscripts) {
      return super.compareTo(new PicN(nv.basicToString()), tableSubscripts);
   }

    @Override
    protected void setInspectReplacingValue(char[] value) {
        this.set(new String(value),false);
    }

    public String toString() {
       return new String(byteToChar(getMemory(), getOffset(), getLen()));
    }

    public int getLength() {
    	// Counts characters, which is half the byte length; it gives 0 when there is no memory.
    	if(getMemory()==null) { return 0; }
		return getLen()/2;
    }

	public byte tobyte() {
		String s = toString();
		if(s.length()>0) {
			// Only the low 8 bits of the first char are kept.
			return (byte)s.charAt(0);
		}
		return 0;
	}
    /** The table element at the 1-based subscript(s). */
    public PicN at(int i) { return (PicN) intAt(i); }
    public PicN at(int[] i) { return (PicN) intAt(i); }
    public ICobolVar intISub(int start) { return subN(start); }
    public ICobolVar intISub(int start, int length) { return subN(start,length); }
    public PicN subN(int start) { return subN(start, getLen()/2 - start + 1); }
    public PicN subN(int start, int len) {
       // vLen is the length in characters, capped by the memory's size. Positions are 1-based, and
       // character start sits at byte offset (start-1)*2.
       int vLen = Math.min(getMemory().length, getLen()) / 2;
       if(checkSubLen(start, len, vLen)<=0) {
          // On a bad range, substringCheck -1 only logs, 1 throws, and any other value carries on.
          switch(substringCheck) {
             case -1:
                Factory.log("CHECK SUBSTRING: detected index out of bound "+name+"("+start+":"+len+") ["+vLen+"]");
                break;
             case 1:
                throw new VelteraRuntimeException(1, name+"("+start+":"+len+") ["+vLen+"]");
          }
       }
       // A non-positive length gives the rest of the item from start when substr0lenAll is set,
       // else an empty result. A positive length is clipped to what lies from start on, measured
       // to the end of memory under Factory.substrUnbound; vLen 10, start 8, len 5 gives 3.
       // PicNAnyLength is not clipped.
       if(len<=0) {
				if (substr0lenAll) { len = vLen - (start-1); }
				else { len = 0; }
			} else {
          if (!(this instanceof PicNAnyLength)) {
             len = Math.max(0, Math.min(len, (Factory.substrUnbound ? (getMemory().length - getOffset()) / 2 : vLen) - start + 1));
          }
       }
        PicN p=new PicN(getMemory(), getOffset()+(start-1)*2, len*2, null, null, name, isDecPointComma,
				  isJustified);
        // Dynamic memory gets a new MemMan around it; otherwise the substring shares this item's
        // manager.
        if(memory.isDynamic()) {
            p.memory = new MemMan(getMemory());
		} else {
			p.memory = getMemMan();
		}
		return p;
     }

       public void setSpace() {
           // Fills with the encoded space, so a six-byte item holds three spaces.
           getMemory().fill(getOffset(), getEnd(),fillBA);
       }

       public void setZero() {
          set('0');
       }

	 public void setAllZero() {
    	    // Fills every two-byte position with the encoded '0'.
    	    getMemory().fill(getOffset(), getEnd(), zeroBA);
	 }
 
    public String basicToString() { return toString(); }
}
