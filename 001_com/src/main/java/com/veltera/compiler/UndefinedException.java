/*
 * Reports error 35 at the token, naming the given word.
 */
package com.veltera.compiler;

public class UndefinedException extends GeneralErrorException implements
		ErrorsNumbers {
	public UndefinedException(Token t, Errors e, String word) {
		super(35, 4,
				t, word, e);
	}
}
