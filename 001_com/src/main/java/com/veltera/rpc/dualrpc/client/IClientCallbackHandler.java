package com.veltera.rpc.dualrpc.client;

/**
 * Told by the client dispatcher when the connection to the server is lost.
 */
public interface IClientCallbackHandler {

	public void brokenConnection();
}
