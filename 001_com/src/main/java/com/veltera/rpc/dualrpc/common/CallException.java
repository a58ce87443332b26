package com.veltera.rpc.dualrpc.common;

/**
 * A remote call failed: no connection, timeout, or a fault returned by the other end.
 */
public class CallException extends Exception {
	private static final long serialVersionUID = 1L;

	public CallException(String message) {
		super(message);
	}

	public CallException(Throwable cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
	}
}
