package com.veltera.rpc.dualrpc.server;

import com.veltera.rpc.dualrpc.common.CallException;
import com.veltera.rpc.dualrpc.common.IDualRpcCaller;
import com.veltera.rpc.dualrpc.common.IDualRpcMessageConstants;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcFaultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayloadContainer;
import com.veltera.rpc.dualrpc.common.WaitingCallers;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rpc.messageserver.common.SessionException;
import com.veltera.rts.ArrayTable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The server end of one connection: reads the client's messages, hands its calls to worker
 * threads, and calls the client's handlers and objects, waiting for their replies.
 */
public class DualRpcServerDispatcher extends Thread implements IRpcMessageDispatcher, IDualRpcCaller,
		IDualRpcMessageConstants {

	private DualRpcServer server;
	private Session session;
	private HashMap handlers = new HashMap();
	private ArrayTable callWaitingRegistry = new ArrayTable();
	private final WaitingCallers waitingCallers = new WaitingCallers();
	private int defaultCallTimeoutInSeconds = 60;
	private IServerCallbackHandler callbackHandler;

	public DualRpcServerDispatcher(DualRpcServer server, Session session) {
		super(server.getName() + "Dispatcher");
		this.server = server;
		this.session = session;
	}

	void addHandler(String name, Object handler) {
		handlers.put(name, handler);
	}

	public void run() {
		try {
			while (true) {
				Message message = session.getMessage(true);
				if (message == null) {
					continue;
				}
				switch (message.getType()) {
				case RPC_CALL:
					server.getRpcWorkerFactory().getRpcWorkerThread(this, message).start();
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
		session.closeSession();
		waitingCallers.closeAndWake();
		server.connectionClosed();
		if (callbackHandler != null) {
			callbackHandler.brokenConnection();
		}
	}

	private void reply(int requestId, int type, Object payload) {
		RpcResultPayloadContainer container = (RpcResultPayloadContainer) callWaitingRegistry.get(requestId);
		// no container: the caller has timed out
		if (container != null) {
			container.setRpcMessagePayload(type, payload);
		}
	}

	public Object call(String handlerName, String methodName) throws CallException {
		return call(handlerName, methodName, new ArrayList());
	}

	public Object call(String handlerName, String methodName, Object arg0, Object arg1) throws CallException {
		ArrayList args = new ArrayList();
		args.add(arg0);
		args.add(arg1);
		return call(handlerName, methodName, args);
	}

	/**
	 * Calls a method of the client handler registered under handlerName and waits for its result
	 * for the default timeout.
	 */
	public Object call(String handlerName, String methodName, ArrayList args) throws CallException {
		return call(new RpcCallPayload(handlerName, methodName, args, true), defaultCallTimeoutInSeconds);
	}

	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults, int callTimeout)
			throws CallException {
		return call(new RpcCallPayload(programId, entryPoint, argsToSend, sendResults), callTimeout);
	}

	public Object call(int programId, short entryPoint, ArrayList argsToSend, boolean sendResults)
			throws CallException {
		return call(new RpcCallPayload(programId, entryPoint, argsToSend, sendResults), defaultCallTimeoutInSeconds);
	}

	/**
	 * Sends the call; when a result is wanted, waits for it for callTimeout seconds (no limit when
	 * 0 or less).
	 */
	private Object call(RpcCallPayload call, int callTimeout) throws CallException {
		Message outgoing = new Message(0, RPC_CALL, call);
		try {
			if (!call.isSendResults()) {
				session.sendMessage(outgoing);
				return null;
			}
			RpcResultPayloadContainer container = new RpcResultPayloadContainer();
			int requestId = callWaitingRegistry.put(container);
			outgoing.setId(requestId);
			try {
				// the reply cannot be stored before wait releases the container
				synchronized (container) {
					if (!waitingCallers.add(container)) {
						throw new CallException("Connection closed.");
					}
					session.sendMessage(outgoing);
					if (callTimeout <= 0) {
						container.wait();
					} else {
						container.wait(callTimeout * 1000L);
					}
				}
			} finally {
				callWaitingRegistry.remove(requestId);
				waitingCallers.remove(container);
			}
			switch (container.getRpcResultPayloadType()) {
			case RPC_RESULT:
				return ((RpcResultPayload) container.getRpcMessagePayload()).getResultObject();
			case RPC_FAULT:
				throw new CallException(((RpcFaultPayload) container.getRpcMessagePayload()).getFaultMessage());
			default:
				throw new CallException("Call timed out. Current timeout=" + callTimeout);
			}
		} catch (SessionException e) {
			throw new CallException(e);
		} catch (InterruptedException e) {
			throw new CallException("Thread was interrupted. " + e.toString());
		}
	}

	public Session getSession() {
		return session;
	}

	public Object getHandler(String handlerName) {
		return handlers.get(handlerName);
	}

	public DualRpcServer getDualRpcServer() {
		return server;
	}

	public void setCallbackHandler(IServerCallbackHandler callbackHandler) {
		this.callbackHandler = callbackHandler;
	}

	public void setDefaultCallTimeoutInSeconds(int callTimeoutInSeconds) {
		this.defaultCallTimeoutInSeconds = callTimeoutInSeconds;
	}
}
