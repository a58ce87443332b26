package com.veltera.rts_n;

/**
 * EXIT SECTION of a program of the second memory model.
 */
public class ExitSectionException extends com.veltera.rts.ExitSectionException {
	public final static ExitSectionException go = new ExitSectionException();

	public ExitSectionException() {
	}

	public ExitSectionException(int parNum) {
		super(parNum);
	}
}
