package com.veltera.rpc.dualrpc.server;

/**
 * Told by the server dispatcher when the connection to its client is lost.
 */
public interface IServerCallbackHandler {

	public void brokenConnection();
}
