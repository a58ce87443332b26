package com.veltera.rts;

import com.veltera.types.CobolNum;

/**Stuff specific to numeric types*/
public interface INumericVar extends ICobolVar {

	/**
	 * Digit counts and scale of the numeric picture.
	 */
	public int  integer();

	public int  intLength();

	public int  scale();

    public Object getId();
    /**
     * Returns this variable, so calls can be chained.
     */
    public INumericVar setIId(Object id);

	public boolean isSigned();

	/** Return true if the item was declared as integer
	 */
	public boolean isInteger();

	/**
	 * withSignChar adds the sign, and scaled applies the decimal scale.
	 */
	public  String  toString(boolean withSignChar);

    public  String  toString(boolean withSignChar,boolean scaled);
    
	public CobolNum num();
  
}
