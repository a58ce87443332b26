package com.veltera.rpc.dualrpc.common;

import com.veltera.rpc.messageserver.common.Message;

/**
 * Creates the thread that runs one incoming call.
 */
public interface IRpcWorkerFactory {

	public Thread getRpcWorkerThread(IRpcMessageDispatcher rpcDispatcher, Message rpcMsg);
}
