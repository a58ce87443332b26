package com.veltera.rpc.dualrpc.common;

import com.veltera.rpc.messageserver.common.Message;

/**
 * Default worker factory: calls are resolved by handler and method name only.
 */
public class RpcWorkerFactory implements IRpcWorkerFactory {

	public Thread getRpcWorkerThread(IRpcMessageDispatcher rpcDispatcher, Message rpcMsg) {
		return new RpcWorker(rpcDispatcher, rpcMsg);
	}
}
