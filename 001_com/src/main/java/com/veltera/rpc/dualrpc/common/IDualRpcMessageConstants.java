package com.veltera.rpc.dualrpc.common;

/**
 * Types of the messages exchanged by the dual rpc client and server.
 */
public interface IDualRpcMessageConstants {
	/** a call; its payload is an RpcCallPayload */
	public static final byte RPC_CALL = 1;
	/** the result of a call; its payload is an RpcResultPayload */
	public static final byte RPC_RESULT = 2;
	/** a call that failed; its payload is an RpcFaultPayload */
	public static final byte RPC_FAULT = 3;
}
