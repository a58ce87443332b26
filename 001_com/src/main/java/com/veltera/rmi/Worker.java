package com.veltera.rmi;

import com.veltera.rmi.server.ServerRemoteObject;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.RpcCallPayload;
import com.veltera.rpc.dualrpc.common.RpcResultPayload;
import com.veltera.rpc.dualrpc.common.RpcWorker;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rpc.messageserver.common.SessionException;
import com.veltera.rts.Config;
import com.veltera.rts.VelteraSystem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * This class is the worker thread which handles the remote requests.
 */
public class Worker extends RpcWorker {

	/** The object table. */
	private RemoteRegistry registry;

	/**
	 * Creates a worker thread for the given dispatcher and RPC Call request message.
	 * @param dispatcher the io stream encapsulation that provides access to send and
	 * retrieve messages and signal fault
	 * @param request the call message that requested a specific server method handled by this worker.
	 * @param registry the remote object registry that holds all exported remote objects.<br>
	 * This class needs it to retrieve the target objects and route the calls to them.
	 */
	public Worker(IRpcMessageDispatcher dispatcher, Message request, RemoteRegistry registry) {
		super(dispatcher, request);
		this.registry = registry;
	}


	protected void configureThread() {
		super.configureThread();
		Config.tagCurrentThread();
	}
		
	public void run() {
		try {
			super.run();
		} finally {
			VelteraSystem.destroyEnv(this);
		}
	}
	
	public void processRpcCallMessage(Message request) throws SessionException {
		IRpcMessageDispatcher dispatcher = getDispatcher();
		Session session = dispatcher.getSession();
		long sessionId = session.getSessionId();
		RpcCallPayload rpcCall = null;
		int requestId = request.getId();
		try {
			
			rpcCall = (RpcCallPayload)request.getPayload();
			
			ArrayList params = rpcCall.getParameters();
			Object args[] = null;
			if (params != null) {
				args = new Object[params.size()];
				params.toArray(args);
			}
			Method methodImpl;
			Object handler;
			int objectId = rpcCall.getObjectId();
			boolean getCsVersion = false;
			if (objectId >= 0) {
				handler = registry.get(objectId);
				short methodNumber = rpcCall.getMethodId();
				methodImpl = ServerRemoteObject.getMethod(handler.getClass(), methodNumber);
			} else { // resolve by name
				String handlerName = rpcCall.getHandlerName();
				String methodName = rpcCall.getMethodName();
				getCsVersion = "getCsVersion".equals(methodName);
				handler = dispatcher.getHandler(handlerName);
				if (handler == null) {
					throw new ClassNotFoundException(handlerName);
				}
				Class[] parameterTypes = (params != null ? new Class[params.size()] : new Class[0]);
				for (int i = 0; i < parameterTypes.length; i++) {
					Object o = params.get(i);
					parameterTypes[i] = (o != null ? o.getClass() : null);
				}
				methodImpl = findMethod(handler.getClass(), methodName, parameterTypes);
				if (methodImpl == null) {
					throw new NoSuchMethodException(methodName);
				}
			}
			Object ret = methodImpl.invoke(handler, args);
			if (rpcCall.isSendResults()) {
				RpcResultPayload rpcResult = new RpcResultPayload(ret, requestId, getCsVersion);
				Message msg = new Message(-1, RPC_RESULT, rpcResult);
				session.sendMessage(msg);
			}
		} catch (InvocationTargetException e) {
			if (e.getTargetException() != null) {
				e.getTargetException().printStackTrace();
			}
			if (rpcCall != null && rpcCall.isSendResults()) {
				sendFaultMessage(requestId, buildFaultErrorMessage(sessionId, e.getTargetException()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rpcCall != null && rpcCall.isSendResults()) {
				sendFaultMessage(requestId, buildFaultErrorMessage(sessionId, (Throwable)e));
			}
		}		
	}


}
