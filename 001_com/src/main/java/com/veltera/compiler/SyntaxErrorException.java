package com.veltera.compiler;

/**
 * Error 11: a clause that breaks the syntax.
 */
public class SyntaxErrorException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public SyntaxErrorException(Token tk, String text, Errors error) {
		super(11, 4, tk, text, error);
	}
}
