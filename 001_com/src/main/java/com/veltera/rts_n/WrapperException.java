package com.veltera.rts_n;

/**
 * An exception a routine of the second memory model hands on unchecked.
 */
public class WrapperException extends com.veltera.rts.WrapperException {
	private static final long serialVersionUID = 1L;

	public WrapperException(Throwable t) {
		super(t);
	}
}
