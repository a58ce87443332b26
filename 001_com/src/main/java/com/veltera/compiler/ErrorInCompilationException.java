package com.veltera.compiler;

/**
 * Ends a compilation that failed, carrying the compiler object and the exit status it gives.
 */
public class ErrorInCompilationException extends Exception {
	private static final long serialVersionUID = 1L;

	final Pcc pcc;
	final int exitStatus;

	public ErrorInCompilationException(Pcc pcc, int exitStatus) {
		super("exit status " + exitStatus);
		this.pcc = pcc;
		this.exitStatus = exitStatus;
	}
}
