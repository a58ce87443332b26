package com.veltera.rpc.messageserver.common;

/**
 * Thrown by a message serializer when a message cannot be written or read.
 */
public class MessageSerializationException extends Exception {
	private static final long serialVersionUID = 1L;

	public MessageSerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
