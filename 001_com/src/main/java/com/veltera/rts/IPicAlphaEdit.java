package com.veltera.rts;

/**
 * Alphanumeric field whose mask editing can be enabled.
 */
public interface IPicAlphaEdit extends ICobolVar {

	/**
	 * Returns the mask of the item.
	 *
	 * @return the item's mask.
	 */
	String getPicture();

	/**
	 * Enable field editing.
	 */
	void enableEdit();

	/**
	 * Disable field editing.
	 */
	void disableEdit();
}
