/*
 * Builds numeric literals and figurative zero through the runtime factory, passing along a
 * decimal-point-is-comma flag fixed per instance; two shared instances, one per flag value, are
 * handed out by getInstance.
 */
package com.veltera.java.generator_n;

import com.veltera.rts_n.Factory;
import com.veltera.types.CobolNum;
import com.veltera.types_n.NumericLiteralAll;
import com.veltera.types_n.NumericVar;
import com.veltera.types_n.Pic1;

public class NumConst {
	private final boolean decimalPointComma;
	private static final NumConst dpc = new NumConst(true);
	private static final NumConst nodpc = new NumConst(false);

	private NumConst (boolean dpc) {
		decimalPointComma = dpc;
	}

	public static NumConst getInstance(boolean dpc) {
		return dpc ? NumConst.dpc : NumConst.nodpc;
	}

	public NumericVar get(long val) {
		// The digit count comes from the value itself, and the factory call below always uses a
		// scale of zero.
		return get(val, CobolNum.getNumDigits(val));
	}

	public NumericVar get(long val, int numDigits) {
		return Factory.getNumLiteral(val, numDigits, 0, decimalPointComma);
	}

	public NumericVar get(String val) {
		return Factory.getNumLiteral(val, decimalPointComma);
	}

	public NumericLiteralAll getAll(long val) {
		return getAll(val, CobolNum.getNumDigits(val));
	}

	public NumericLiteralAll getAll(long val, int numDigits) {
		return Factory.getAllNumLiteral(val, numDigits, 0, decimalPointComma);
	}

	public NumericVar getAll(String val) {
		// Commas become dots before parsing, so "1,5" reads as 1.5 whatever the flag; text that
		// Double.parseDouble rejects throws NumberFormatException.
		return Factory.getAllNumLiteral(Double.parseDouble(val.replace(',', '.')), decimalPointComma);
	}

	public NumericLiteralAll ZERO() {
		return Factory.getFigurativeZero(decimalPointComma);
	}

	/**
	 * Unlike the other methods here, this ignores the comma flag.
	 */
	public Pic1 getBoolean(String val) {
		return Factory.getBooleanLiteral(val);
	}
}
