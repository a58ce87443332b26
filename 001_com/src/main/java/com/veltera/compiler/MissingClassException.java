package com.veltera.compiler;

/**
 * Error 75: a class the source names that cannot be loaded.
 */
public class MissingClassException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public MissingClassException(String className, Token tk, Errors error) {
		super(75, 4, tk, className, error);
	}

	public MissingClassException(Exception e, Token tk, Errors error) {
		super(75, 4, tk, e.getMessage() != null ? e.getMessage() : e.toString(), error);
	}
}
