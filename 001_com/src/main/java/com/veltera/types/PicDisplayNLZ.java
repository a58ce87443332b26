/*
 * Keeps the storage, sign handling and arithmetic of PicDisplayN and changes only the string form.
 */
package com.veltera.types;

public final class PicDisplayNLZ extends PicDisplayN {

	private static final long serialVersionUID = 123L;


	public PicDisplayNLZ(byte[] mem, int off, int iLen, int dLen, boolean sign, 
			int[] indices,int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent) {
		super(mem, off, iLen, dLen, sign, indices, indOff, e,signEncoding,signSeparated,signLeading,checkNumericContent);
	}

	public PicDisplayNLZ(CobolVar obj, int off, int iLen, int dLen, boolean sign, 
			int[] indices, int[] indOff,String e,final int signEncoding,final boolean signSeparated,final boolean signLeading,final boolean checkNumericContent) {
		super(obj, off, iLen, dLen, sign, indices, indOff, e,signEncoding,signSeparated,signLeading,checkNumericContent);
	}
 	/////////////////////////////////////////////////////////////////////////
    //                       Conversion Section
    //                          --->
    /////////////////////////////////////////////////////////////////////////

    public String toString() {
        // Returns the stored characters decoded from their two-byte form. A separate or embedded
        // sign therefore appears in its raw stored form rather than as a formatted number.
        return new String(PicN.byteToChar(getMemory(),
                                          curOffset,
                                          end-curOffset));
    }
    

}
