package com.veltera.rts;

/**
 * Carries a checked exception out of code that cannot declare it.
 */
public class WrapperException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public WrapperException(Throwable t) {
		super(t);
	}
}
