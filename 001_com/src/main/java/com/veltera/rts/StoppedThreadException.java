package com.veltera.rts;

/**
 * Ends a COBOL thread that was stopped.
 */
public class StoppedThreadException extends Error {
	private static final long serialVersionUID = 1L;
}
