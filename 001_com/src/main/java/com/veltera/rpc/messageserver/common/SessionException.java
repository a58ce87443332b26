package com.veltera.rpc.messageserver.common;

/**
 * Thrown when a message is sent on, or read from, a session that is closed.
 */
public class SessionException extends Exception {
	private static final long serialVersionUID = 1L;

	public SessionException(String message) {
		super(message);
	}
}
