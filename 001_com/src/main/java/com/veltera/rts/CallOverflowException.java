package com.veltera.rts;

/**
 * A CALL that cannot be done (ON OVERFLOW / ON EXCEPTION).
 */
public class CallOverflowException extends Exception {
	private static final long serialVersionUID = 1L;

	public CallOverflowException(String msg) {
		super(msg);
	}
}
