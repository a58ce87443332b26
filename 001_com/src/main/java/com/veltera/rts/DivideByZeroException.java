package com.veltera.rts;

/**
 * This is thrown if a divide by zero condition occurs.
 *
 */
public class DivideByZeroException extends VelteraRuntimeException {

	/**
	 * 
	 * Divide by zero while running
	 */
	public DivideByZeroException() {
		// Runtime error code 28 with an empty message.
		super(28, "");
	}

}
