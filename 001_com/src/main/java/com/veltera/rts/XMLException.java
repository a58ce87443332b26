package com.veltera.rts;

/**
 * An error of XML PARSE / XML GENERATE (ON EXCEPTION).
 */
public class XMLException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public XMLException(Throwable t) {
		super(t);
	}
}
