package com.veltera.rts;

/**
 * PIC X variable of any length.
 */
public interface IPicAnyLength extends ICobolVar {

	/**
	 * Sets the variable size
	 * @param size  The size of the variable.
	 */
	void setSize(int size);
}
