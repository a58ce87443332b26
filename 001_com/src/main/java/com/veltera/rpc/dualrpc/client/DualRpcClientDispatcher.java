package com.veltera.rpc.dualrpc.client;

import com.veltera.rpc.dualrpc.common.IDualRpcMessageConstants;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.RpcFaultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayloadContainer;
import com.veltera.rpc.dualrpc.common.WaitingCallers;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rpc.messageserver.common.SessionException;

/**
 * Reads the messages the server sends to a DualRpcClient: replies go to the waiting callers, calls
 * from the server to worker threads. When the connection ends the callback handler is told.
 */
public class DualRpcClientDispatcher extends Thread implements IRpcMessageDispatcher, IDualRpcMessageConstants {

	private DualRpcClient client;
	/** the callers waiting for a reply, woken when the connection ends */
	final WaitingCallers waitingCallers = new WaitingCallers();

	public DualRpcClientDispatcher(DualRpcClient client) {
		super("DualRpcClientDispatcher");
		this.client = client;
	}

	public void run() {
		Session session = getSession();
		try {
			while (true) {
				Message message = session.getMessage(true);
				if (message == null) {
					continue;
				}
				switch (message.getType()) {
				case RPC_CALL:
					client.getRpcWorkerFactory().getRpcWorkerThread(this, message).start();
					break;
				case RPC_RESULT:
					reply(((RpcResultPayload) message.getPayload()).getRequestId(), RPC_RESULT, message.getPayload());
					break;
				case RPC_FAULT:
					reply(((RpcFaultPayload) message.getPayload()).getRequestId(), RPC_FAULT, message.getPayload());
					break;
				}
			}
		} catch (SessionException e) {
			// connection closed
		}
		waitingCallers.closeAndWake();
		IClientCallbackHandler callbackHandler = client.getCallbackHandler();
		if (callbackHandler != null) {
			callbackHandler.brokenConnection();
		}
	}

	private void reply(int requestId, int type, Object payload) {
		RpcResultPayloadContainer container = (RpcResultPayloadContainer) client.getCallWaitingRegistry().get(requestId);
		// no container: the caller has timed out
		if (container != null) {
			container.setRpcMessagePayload(type, payload);
		}
	}

	public Session getSession() {
		return client.getMessageclient().getSession();
	}

	public Object getHandler(String handlerName) {
		return client.getClientHandlers().get(handlerName);
	}
}
