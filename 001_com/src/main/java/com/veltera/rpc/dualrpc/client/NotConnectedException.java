package com.veltera.rpc.dualrpc.client;

/**
 * Thrown by a DualRpcClient that has not connected yet.
 */
public class NotConnectedException extends Exception {
	private static final long serialVersionUID = 1L;

	public NotConnectedException(String message) {
		super(message);
	}
}
