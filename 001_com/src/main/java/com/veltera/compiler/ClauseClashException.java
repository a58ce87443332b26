package com.veltera.compiler;

/**
 * Error 20: a clause that cannot stand with one given before.
 */
public class ClauseClashException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public ClauseClashException(Token tk, Errors error, String text) {
		super(20, 4, tk, text, error);
	}
}
