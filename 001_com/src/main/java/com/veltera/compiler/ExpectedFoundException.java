package com.veltera.compiler;

/**
 * Error 31: the token found is not the one the syntax expects.
 */
public class ExpectedFoundException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public ExpectedFoundException(Token tk, Errors error, String expected) {
		super(31, 4, tk, "expected " + expected + " found " + (tk != null ? tk.getWord() : "end of program"), error);
	}
}
