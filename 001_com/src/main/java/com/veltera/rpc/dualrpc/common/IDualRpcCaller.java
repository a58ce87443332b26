package com.veltera.rpc.dualrpc.common;

import java.util.ArrayList;

/**
 * Either end of a dual rpc connection: calls a method of a remote object by object id and method
 * number.
 */
public interface IDualRpcCaller {

	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults, int callTimeout)
			throws CallException;

	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults)
			throws CallException;
}
