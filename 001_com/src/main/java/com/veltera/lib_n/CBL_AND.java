/*
 * ANDs the first argument's bytes into the second argument's storage over the shorter of the two
 * lengths. A smaller positive third argument narrows that length. The result is 1 with fewer than
 * two arguments, otherwise 0.
 */
package com.veltera.lib_n;

import com.veltera.rts.VelteraCall;
import com.veltera.rts.Memory;
import com.veltera.rts_n.Factory;
import com.veltera.types_n.CobolVar;

public class CBL_AND implements VelteraCall {

	public Object call(Object[] args) {
		if (args == null || args.length <= 1)
			return Factory.getNumLiteral(1L, 1, 0, false);

		CobolVar op1 = (CobolVar)args[0];
		CobolVar op2 = (CobolVar)args[1];
		int l = op1.length();
		int len = l < op2.length() ? l : op2.length();
		if (args.length > 2) {
			l = ((CobolVar)args[2]).toint();
			// A third argument that is zero, negative or too large is ignored, so lengths 4 and 6
			// with a third argument of 10 use 4.
			len = l > 0 && l < len ? l : len;
		}
		
		Memory memFrom = op1.getMemory();
		int offFrom = op1.getOffset();
		Memory memTo = op2.getMemory();
		int offTo = op2.getOffset();
		for (int i=len-1;i>=0;i--) {
			memTo.put(offTo + i, (byte)(memTo.get(offTo + i) & memFrom.get(offFrom + i)));
		}
		return Factory.getNumLiteral(0L, 1, 0, false);
	}

	public void perform(int arg0, int arg1) {
	}

	public void finalize() {
	}

}
