package com.veltera.rmi.client;

import com.veltera.rmi.RemoteCaller;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.common.CallException;

import java.util.ArrayList;

/**
 * Calls the server's exported objects through the client's connection.
 */
public class ClientCaller extends RemoteCaller {

	private DualRpcClient client;

	public ClientCaller(DualRpcClient client) {
		this.client = client;
	}

	public Object call(int objectId, short methodIndex, ArrayList parameters, boolean waitResult)
			throws CallException {
		return client.call(objectId, methodIndex, parameters, waitResult);
	}

	public Object call(int objectId, short methodIndex, ArrayList parameters, boolean waitResult,
			int rpcCallTimeout) throws CallException {
		return client.call(objectId, methodIndex, parameters, waitResult, rpcCallTimeout);
	}
}
