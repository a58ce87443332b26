/*
 * Builds numeric literals through Factory, passing along whether the decimal point is a comma;
 * getInstance returns one of two shared instances, one for each flag value.
 */
package com.veltera.java.generator;

import com.veltera.rts.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types.NumericLiteralAll;
import com.veltera.types.NumericVar;
import com.veltera.types.Pic1;

public class NumConst
{
	private final static NumConst dpc = new NumConst(true);
	private final static NumConst nodpc = new NumConst(false);

	private final boolean decimalPointComma;

	private NumConst(boolean decimalPointComma)
	{
		this.decimalPointComma = decimalPointComma;
	}

	/**
	 * Every call with the same flag returns the same object, so results can be compared by
	 * identity.
	 */
	public static NumConst getInstance(boolean decimalPointComma)
	{
		if (decimalPointComma)
			return dpc;
		return nodpc;
	}

	public NumericVar get(long val)
	{
		return get(val, CobolNum.getNumDigits(val));
	}

	public NumericVar get(long val, int ndig)
	{
		return Factory.getNumLiteral(val, ndig, 0, decimalPointComma);
	}

	public NumericVar get(String val)
	{
		return Factory.getNumLiteral(val, decimalPointComma);
	}
	
	public Pic1 getBoolean(String val)
	{
		return Factory.getBooleanLiteral(val);
	}

	public NumericLiteralAll getAll(long val)
	{
		return getAll(val, CobolNum.getNumDigits(val));
	}

	public NumericLiteralAll getAll(long val, int ndig)
	{
		return Factory.getAllNumLiteral(val, ndig, 0, decimalPointComma);
	}

	public NumericVar getAll(String val) 
	{
		// Commas become dots before parsing so Double.parseDouble accepts either separator, e.g.
		// "1,5" parses as 1.5; a malformed string throws NumberFormatException.
		return Factory.getAllNumLiteral(Double.parseDouble(val.replace(',','.')), decimalPointComma);
	}

	public NumericLiteralAll ZERO()
	{
		return Factory.getFigurativeZero(decimalPointComma);
	}
}
