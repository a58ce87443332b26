package com.veltera.rts_n;

/**
 * The exit point of a perform (-pt0, -pt2) of a program of the second memory model.
 */
public class ExitPointException extends com.veltera.rts.ExitPointException {
	public ExitPointException() {
	}
}
