package com.veltera.rts;

/**
 * An ACCEPT that finds no value (e.g. FROM ENVIRONMENT of a name that is not set).
 */
public class AcceptException extends Exception {
	private static final long serialVersionUID = 1L;

	public AcceptException(String msg) {
		super(msg);
	}
}
