/*
 * Makes numeric literals as binary items; integers take 4 bytes when they fit an int and 8
 * otherwise.
 */
package com.veltera.types_n;

import com.veltera.types.CobolNum;

class LiteralComp extends Literal{
	
	@Override
	final NumericVar num(CobolNum n, int maxIntDigits, int maxDecDigits, boolean signed) {
		NumericVar res;
		// Type 1 gets a 16-byte binary item, type 2 a native double and type 3 a native float; any
		// other type is sized from its unscaled value.
		switch(n.getType()){
		case 1:
			res = new Pic9Comp_4(getMemory(16),0,16,true,maxIntDigits,maxDecDigits,null,null,NAME,signed, false);
			break;
		case 2:
			res = new PicNativeDouble(getMemory(8),0,0,null,null,"$double",signed);
			break;
		case 3:
			res = new PicNativeFloat(getMemory(4),0,0,null,null,"$float",signed);
			break;
		default:
			int len;
			if (n.getUnscaledLong() >= 0) {
				if(n.getUnscaledLong() <= Integer.MAX_VALUE)
					len = 4;
				else
					len = 8;
			}else{
				if(n.getUnscaledLong() >= Integer.MIN_VALUE)
					len = 4;
				else
					len = 8;
			}
			res = new Pic9Comp_4(getMemory(len),0,len,true,maxIntDigits,maxDecDigits,null,null,NAME,signed, false);
		}
		res.set(n);
		res.isFinal = true;
		return res;
	}

	@Override
	NumericVar num(long n, int maxIntDigits, int maxDecDigits, boolean signed) {
		// For example, 3000000000 is above Integer.MAX_VALUE, so len is 8, while -5 fits an int,
		// so len is 4.
		int len;
		if (n >= 0) {
			if(n <= Integer.MAX_VALUE)
				len = 4;
			else
				len = 8;
		}else{
			if (n >= Integer.MIN_VALUE)
				len = 4;
			else
				len = 8;
		}
		NumericVar res = new Pic9Comp_4(getMemory(len),0,len,true,maxIntDigits,maxDecDigits,null,null,NAME,signed, false);
		res.set(n, maxDecDigits, false, false);
		res.isFinal = true;
		return res;
	}
}
