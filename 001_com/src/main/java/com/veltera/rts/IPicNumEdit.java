package com.veltera.rts;

import com.veltera.types.CobolNum;

/**
 * Numeric edited field.
 */
public interface IPicNumEdit extends ICobolVar {

	  /** Get the currently used floating currency sign.
	   * If no currency char was present, returns ' '.
	  */
    char getCurrencyChar();

	/**
	 * Returns the num from which this instance derives.
	 *
	 * @return the CobolNum from which this instance derives.
	 */
	CobolNum num();

	/**
	 * Returns the mask of the item.
	 *
	 * @return the item's mask.
	 */
	String getPicture();

	/**
	 * Return true is the field was specified with BLANK WHEN ZERO, or 
	 * BLANK ZERO, false otherwise.
	 */
	boolean isBlankWhenZero();
}
