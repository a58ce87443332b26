package com.veltera.rpc.dualrpc.common;

import com.veltera.logger.Logger;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;
import com.veltera.rpc.messageserver.common.SessionException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runs one incoming call on its own thread and sends back its result, or a fault, when the caller
 * waits for it.
 */
public class RpcWorker extends Thread implements IDualRpcMessageConstants {

	private IRpcMessageDispatcher dispatcher;
	private Message request;

	public RpcWorker(IRpcMessageDispatcher dispatcher, Message request) {
		this.dispatcher = dispatcher;
		this.request = request;
	}

	protected void configureThread() {
		setName(getClass().getName() + ":sessionId=" + dispatcher.getSession().getSessionId() + ":"
				+ request.getPayload());
	}

	public void run() {
		configureThread();
		try {
			processRpcCallMessage(request);
		} catch (SessionException e) {
			// the connection is gone: nobody to answer
		}
	}

	/**
	 * Calls the method of the handler named in the request and answers the caller.
	 */
	public void processRpcCallMessage(Message request) throws SessionException {
		Session session = dispatcher.getSession();
		int requestId = request.getId();
		RpcCallPayload rpcCall = (RpcCallPayload) request.getPayload();
		try {
			Object handler = dispatcher.getHandler(rpcCall.getHandlerName());
			if (handler == null) {
				throw new ClassNotFoundException(rpcCall.getHandlerName());
			}
			ArrayList params = rpcCall.getParameters();
			Object[] args = (params != null ? params.toArray() : new Object[0]);
			Class[] parameterTypes = new Class[args.length];
			for (int i = 0; i < args.length; i++) {
				parameterTypes[i] = (args[i] != null ? args[i].getClass() : null);
			}
			Method methodImpl = findMethod(handler.getClass(), rpcCall.getMethodName(), parameterTypes);
			if (methodImpl == null) {
				throw new NoSuchMethodException(rpcCall.getMethodName());
			}
			Object ret = methodImpl.invoke(handler, args);
			if (rpcCall.isSendResults()) {
				session.sendMessage(new Message(-1, RPC_RESULT, new RpcResultPayload(ret, requestId, false)));
			}
		} catch (InvocationTargetException e) {
			if (rpcCall.isSendResults()) {
				sendFaultMessage(requestId, buildFaultErrorMessage(session.getSessionId(), e.getTargetException()));
			}
		} catch (Exception e) {
			if (rpcCall.isSendResults()) {
				sendFaultMessage(requestId, buildFaultErrorMessage(session.getSessionId(), e));
			}
		}
	}

	/**
	 * Finds a public method by name whose parameters accept arguments of the given types; a null
	 * type (a null argument) matches any parameter that is not primitive, and a wrapper type
	 * matches its primitive.
	 */
	protected Method findMethod(Class clazz, String methodName, Class[] parameterTypes) {
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			if (!m.getName().equals(methodName)) {
				continue;
			}
			Class[] formal = m.getParameterTypes();
			if (formal.length != parameterTypes.length) {
				continue;
			}
			boolean match = true;
			for (int j = 0; j < formal.length && match; j++) {
				Class actual = parameterTypes[j];
				if (actual == null) {
					match = !formal[j].isPrimitive();
				} else if (formal[j].isPrimitive()) {
					match = (wrapper(formal[j]) == actual);
				} else {
					match = formal[j].isAssignableFrom(actual);
				}
			}
			if (match) {
				return m;
			}
		}
		return null;
	}

	private static Class wrapper(Class primitive) {
		if (primitive == Integer.TYPE) return Integer.class;
		if (primitive == Boolean.TYPE) return Boolean.class;
		if (primitive == Long.TYPE) return Long.class;
		if (primitive == Short.TYPE) return Short.class;
		if (primitive == Byte.TYPE) return Byte.class;
		if (primitive == Character.TYPE) return Character.class;
		if (primitive == Double.TYPE) return Double.class;
		if (primitive == Float.TYPE) return Float.class;
		return Void.class;
	}

	/**
	 * The fault text is the message of the error (its name when it has none); the stack trace goes
	 * to the problem log of the session.
	 */
	protected String buildFaultErrorMessage(long sessionId, Throwable t) {
		Logger logger = RemoteRegistry.getProblemLogger((int) sessionId);
		if (logger != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			pw.close();
			logger.severe(sw.toString());
		}
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	protected void sendFaultMessage(int requestId, String faultMessage) throws SessionException {
		dispatcher.getSession().sendMessage(new Message(-1, RPC_FAULT, new RpcFaultPayload(requestId, faultMessage)));
	}

	public IRpcMessageDispatcher getDispatcher() {
		return dispatcher;
	}
}
