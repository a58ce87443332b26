package com.veltera.rmi.server;

import com.veltera.rmi.RemoteCaller;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;

import java.util.ArrayList;

/**
 * One per client connection: calls the client's exported objects and holds the registry of the
 * objects the server exports to that client.
 */
public class ServerCaller extends RemoteCaller {

	private DualRpcServerDispatcher dispatcher;
	private RemoteRegistry registry;

	public ServerCaller(DualRpcServerDispatcher dispatcher, RemoteRegistry registry) {
		this.dispatcher = dispatcher;
		this.registry = registry;
	}

	public Object call(int objectId, short methodIndex, ArrayList parameters, boolean waitResult)
			throws CallException {
		return dispatcher.call(objectId, methodIndex, parameters, waitResult);
	}

	public Object call(int objectId, short methodIndex, ArrayList parameters, boolean waitResult,
			int rpcCallTimeout) throws CallException {
		return dispatcher.call(objectId, methodIndex, parameters, waitResult, rpcCallTimeout);
	}

	public RemoteRegistry getRegistry() {
		return registry;
	}
}
