package com.veltera.compiler;

/**
 * Error 22: a condition whose operands or operator do not fit together.
 */
public class IllegalConditionException extends GeneralErrorException {
	private static final long serialVersionUID = 1L;

	public IllegalConditionException(Token tk, Errors error) {
		super(ErrorsNumbers.ERR_22, 4, tk, tk != null ? tk.getWord() : null, error);
	}
}
