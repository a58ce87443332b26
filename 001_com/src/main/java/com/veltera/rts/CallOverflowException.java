package com.veltera.rts;

/**
 * A CALL that cannot be done (ON OVERFLOW / ON EXCEPTION). Unchecked: a CALL without ON EXCEPTION
 * lets it go up.
 */
public class CallOverflowException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CallOverflowException(String msg) {
		super(msg);
	}
}
