/*
 * Builds final numeric variables for literal values. The static get instance is chosen once at
 * class load from a runtime setting: binary literals when the setting is true, display literals
 * otherwise. Doubles and floats always become native 8- and 4-byte items.
 */
package com.veltera.types_n;

import com.veltera.rts.Config;
import com.veltera.rts.Memory;
import com.veltera.types.CobolNum;

public abstract class Literal {
	
	public static final String NAME = "$literal";
	
	/**
	 * Singleton to get the (runtime configured) literal.
	 */
	public static Literal get;
	static {
		if(Config.b(".literal.numeric.comp",false)) get = new LiteralComp();
		else get = new LiteralDisplay();
	}

	/**
	 * Each literal starts from a zero-filled buffer.
	 */
	protected final Memory getMemory(int size){
		Memory res = Memory.getMemory(size);
		res.fill(0, size,(byte)0);
		return res;
	}

	abstract NumericVar num(CobolNum n, int maxIntDigits, int maxDecDigits, boolean signed);
	abstract NumericVar num(long n, int maxIntDigits, int maxDecDigits, boolean signed);

	final NumericVar num(double d, boolean signed) {
		NumericVar res = new PicNativeDouble(getMemory(8), 0,8,null,null,"$double",signed);
		res.set(d);
		res.isFinal = true;
		return res;
	}

	final NumericVar num(float f, boolean signed){
		NumericVar res = new PicNativeFloat(getMemory(4),0,4,null,null,"$float",signed);
		res.set(f);
		res.isFinal = true;
		return res;
	}

}
