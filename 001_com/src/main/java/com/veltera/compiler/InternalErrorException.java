package com.veltera.compiler;

/**
 * A state the compiler should never reach: a fault of the compiler, not of the source.
 */
public class InternalErrorException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public InternalErrorException(String text) {
		super("Internal error: " + text);
	}
}
