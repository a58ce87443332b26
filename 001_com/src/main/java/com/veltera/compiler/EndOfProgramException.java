package com.veltera.compiler;

/**
 * Raised when the source ends while a statement or clause is still being read.
 */
public class EndOfProgramException extends Exception {
	private static final long serialVersionUID = 1L;

	public EndOfProgramException() {
		super("end of program");
	}
}
