/*
 * Extends the client record with an RPC dispatcher, so a license activation can be forwarded as a
 * remote call through it to the peer's handler named after ServerCallHandler.
 */
package com.veltera.as;

import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;

import java.util.ArrayList;

public class ClientInfoRC extends ClientInfo {
	private DualRpcServerDispatcher disp;

	public ClientInfoRC(String hostaddr, int threadId, String startProgram, 
			String[] clData, DualRpcServerDispatcher disp) {
		super(hostaddr, threadId, startProgram, clData);
		this.disp = disp;
	}
	
	public String activateLic(byte[] key, String prNum, int numPrNum) {
		ArrayList args = new ArrayList();
		args.add(key);
		args.add(prNum);
		args.add(Integer.valueOf(numPrNum));
		try {
			// Arguments go in as key, product number, count; a CallException returns null instead
			// of throwing.
			return (String)disp.call(
					ServerCallHandler.class.getName(),
					"activateLic", args);
		} catch (CallException e) {
			return null;
		}
	}
}
