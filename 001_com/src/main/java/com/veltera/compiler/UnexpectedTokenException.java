/*
 * Reports error 15 at a token and shows its word in angle brackets, so FOO appears as <FOO>.
 */
package com.veltera.compiler;

public class UnexpectedTokenException extends GeneralErrorException implements
		ErrorsNumbers {
	public UnexpectedTokenException(Token tk, Errors e) {
		super(
				15,
				4,
				tk, "<" + tk.getWord() + ">", e);
	}
}
