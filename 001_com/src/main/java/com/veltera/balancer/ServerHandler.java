package com.veltera.balancer;

import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.RemoteRegistry;
import com.veltera.rmi.Worker;
import com.veltera.rmi.server.ServerCaller;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.dualrpc.server.IMimetic;
import com.veltera.rpc.dualrpc.server.IServerCallbackHandler;
import com.veltera.rpc.messageserver.common.Message;
import com.veltera.rpc.messageserver.common.Session;

import java.io.IOException;

/*
 * Remote version of the ServerHandler.
 */
public class ServerHandler extends AbstractServerRpcHandler implements
		IMimetic, IServerCallbackHandler {
	/**
	 * Key of this connection's ServerCaller in RemoteRegistry, which the worker factory and
	 * brokenConnection use.
	 */
	protected int sessionId;

	public static void init(String hostname, int port, boolean force) {
		try {
			DualRpcServer svr = new DualRpcServer(hostname, port, force,
					"LoadBalancer");
			svr.registerServerSideHandlerClassname(ServerHandler.class.getName());
			svr.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(
						IRpcMessageDispatcher dispatcher, Message message) {
					ServerCaller caller = (ServerCaller) RemoteRegistry.getCaller(
							dispatcher.getSession().getSessionId());
					return new Worker(dispatcher, message, caller.getRegistry());
				}
			});
			svr.setMessageSerializer(new VelteraMessageSerializer());
			svr.listen();

		} catch (Exception ex) {
			LoadBalancer.getLogger().severe("LoadBalancer err: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Create a new veltera interface instance. The interface handles server
	 * side session initialisation and creates a new RemoteRegistry for every
	 * client connection to the dual rpc server
	 * 
	 * @param dispatcher
	 * @throws IOException
	 */
	public ServerHandler(DualRpcServerDispatcher dispatcher) throws IOException {
		super(dispatcher);
		// The handler must be set as the callback before any disconnect can be reported to
		// brokenConnection().
		getDispatcher().setCallbackHandler(this);
		// Each client connection gets its own registry. The returned id is written into the
		// session so workers can look it up.
		sessionId = RemoteRegistry.setCaller(new ServerCaller(dispatcher,
				new RemoteRegistry()));
		getDispatcher().getSession().setSessionId(sessionId);

	}

	/**
	 * Presents this handler to clients under the application server handler's class name.
	 */
	public String getFakeName() {
		return com.veltera.as.ServerHandler.class.getName();
	}

	/**
	 * Called when a connection to a client has been lost. Clean up caller
	 * references to this client.
	 * 
	 */
	public void brokenConnection() {
		Session session = getDispatcher().getSession();
		// clear callermap and clean up possible callbacks references
		// and closesessions
		ServerCaller remove = (ServerCaller) RemoteRegistry
				.removeCaller(session.getSessionId());
		// Clears the registry before closing the session, so this client's callbacks are dropped.
		remove.getRegistry().clear();
		session.closeSession();
	}

	public String getCSVersion() {
		return LoadBalancer.getServer();
	}
	public String getCsVersion() {
		return LoadBalancer.getServer();
	}

}
