/*
 * Decodes through the shared C$ENCRYPT.enDeCrypt routine with its decode flag set, and returns
 * that long result as a numeric literal, or -1.
 */
package com.veltera.lib;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraCall;
import com.veltera.rts.RuntimeErrorsNumbers;
import com.veltera.types.NumericVar;

/**
 * Decodes an item.
 */
public class C$DECRYPT implements VelteraCall, RuntimeErrorsNumbers {

	public C$DECRYPT() {
	}

	/*
	 * (non-Javadoc)
	 * @see com.veltera.rts.VelteraCall#call(java.lang.Object[])
	 */
	public Object call(Object[] p) {
		if (p != null && p.length > 0) {
			ICobolVar[] cv = new ICobolVar[p.length];
			for (int i = 0; i < p.length; i++) {
				// Each parameter is cast to ICobolVar, so a non-variable argument fails here.
				cv[i] = (ICobolVar) p[i];
			}
			return call(cv);
		}
		return NumericVar.literal(-1.0, false);
	}
	
	/**
	 * Decodes an item; returns -1 when fewer than three parameters are given.
	 */
	public Object call(ICobolVar[] p) {
		long result = -1;
		if (p.length > 2) {
			// A fourth parameter is passed on when present, otherwise null.
			if (p.length > 3) {
				result = C$ENCRYPT.enDeCrypt(
						p[0],p[1],p[2],true,p[3]);
			} else {
				result = C$ENCRYPT.enDeCrypt(
						p[0],p[1],p[2],true,null);
			}
		}
		return NumericVar.literal(result, false);
	}

	public void finalize() {
	}

	public void perform(int startLine, int statement) {
	}

}
