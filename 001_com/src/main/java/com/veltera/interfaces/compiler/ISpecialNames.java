package com.veltera.interfaces.compiler;

/**
 * The SPECIAL-NAMES paragraph.
 */
public interface ISpecialNames {
	boolean hasSwitches();
	Object[] getAlphabets();
	Object[] getSwitches();
	char getCurrency();
	boolean isDecimalPointIsComma();
	IToken getFirstToken();
}
