package com.veltera.compiler;

/**
 * Raised when the source holds a >>ERROR directive; the compilation stops with error 112.
 */
public class ErrorDirective extends RuntimeException {
	private static final long serialVersionUID = 1L;

	final Token tk;

	public ErrorDirective(Token tk) {
		super(tk.getWord());
		this.tk = tk;
	}
}
