package com.veltera.rts;

/**
 * The connection to the client of a program (thin client, turborun) failed while the program was
 * running; the cause is the error of the connection.
 */
public class CommunicationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public CommunicationException(Throwable cause) {
		super(cause);
	}
}
