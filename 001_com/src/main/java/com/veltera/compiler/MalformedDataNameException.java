package com.veltera.compiler;

/**
 * Error 38: a name that cannot become a Java identifier.
 */
public class MalformedDataNameException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public MalformedDataNameException(Token tk, Errors error) {
		super(38, 4, tk, tk != null ? tk.getWord() : null, error);
	}
}
