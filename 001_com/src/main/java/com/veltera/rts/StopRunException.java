package com.veltera.rts;

/**
 * STOP RUN: ends the run unit with an exit code. An Error, so catch (Exception) lets it pass.
 */
public class StopRunException extends Error {
	private static final long serialVersionUID = 1L;
	private final int exitCode;

	public StopRunException() {
		this(0);
	}

	public StopRunException(int exitCode) {
		super("STOP RUN " + exitCode);
		this.exitCode = exitCode;
	}

	public int getExitCode() {
		return exitCode;
	}
}
