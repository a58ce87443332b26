package com.veltera.rpc.dualrpc.server;

/**
 * Base of the server side handlers. The server creates one instance of each registered handler
 * class for every connection, through a public constructor taking the connection's dispatcher;
 * clients call its public methods by class name.
 */
public abstract class AbstractServerRpcHandler {

	private DualRpcServerDispatcher dispatcher;

	public AbstractServerRpcHandler(DualRpcServerDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public DualRpcServerDispatcher getDispatcher() {
		return dispatcher;
	}
}
