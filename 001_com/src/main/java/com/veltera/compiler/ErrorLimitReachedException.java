package com.veltera.compiler;

/**
 * Raised by Errors when the number of errors set with -esme= is reached.
 */
public class ErrorLimitReachedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public ErrorLimitReachedException(int max) {
		super("Too many errors: " + max);
	}
}
