package com.veltera.rts;

/**
 * An ACCEPT that finds no value (e.g. FROM ENVIRONMENT of a name that is not set). Unchecked:
 * generated code calls the ACCEPT forms that may throw it without a try when no ON EXCEPTION
 * waits for it.
 */
public class AcceptException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AcceptException(String msg) {
		super(msg);
	}
}
