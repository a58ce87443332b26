package com.veltera.rpc.dualrpc.common;

/**
 * Where the dispatcher leaves the reply to a call for the thread waiting on this container.
 * The type is 0 until a reply arrives, then RPC_RESULT or RPC_FAULT.
 */
public class RpcResultPayloadContainer {

	private int rpcResultPayloadType;
	private Object rpcMessagePayload;

	/**
	 * Stores the reply and wakes up the waiting caller.
	 */
	public synchronized void setRpcMessagePayload(int type, Object payload) {
		rpcResultPayloadType = type;
		rpcMessagePayload = payload;
		notifyAll();
	}

	public synchronized int getRpcResultPayloadType() {
		return rpcResultPayloadType;
	}

	public synchronized Object getRpcMessagePayload() {
		return rpcMessagePayload;
	}
}
