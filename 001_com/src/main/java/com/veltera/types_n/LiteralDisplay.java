/*
 * Makes numeric literals as display items sized from the requested digit counts, each marked
 * final.
 */
package com.veltera.types_n;

import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

class LiteralDisplay extends Literal {

	@Override
	final NumericVar num(CobolNum n, int maxIntDigits,
			int maxDecDigits, boolean signed) {
		Memory mem = getMemory(maxIntDigits+maxDecDigits+1);
		NumericVar res = new PicDisplay(mem,0,maxIntDigits,maxDecDigits,true,null,null,NAME,0,true,false,signed);
		res.set(n);
		res.isFinal = true;
		return res;
	}
	
	@Override
	NumericVar num(long n, int maxIntDigits, int maxDecDigits, boolean signed) {
		// A sign byte is reserved, and true passed, only for negative n; -12 with 2 integer and 0
		// decimal digits gets 3 bytes. The CobolNum form always adds that byte.
		Memory mem = getMemory(maxIntDigits+maxDecDigits+(n < 0 ? 1 : 0));
		NumericVar res = new PicDisplay(mem,0,maxIntDigits,maxDecDigits,n<0,null,null,NAME,0,true,false,signed);
		res.set(n, maxDecDigits, false, false);
		res.isFinal = true;
		return res;
	}

}
