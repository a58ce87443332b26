/*
 * Handles one client session of the balancer's RPC server and reports itself under the
 * application-server handler's name. The constructor registers a ServerCaller in RemoteRegistry
 * and stores the returned id on the session, which lets the worker factory find that caller's
 * registry. brokenConnection undoes this. getCsVersion answers with LoadBalancer.getServer's
 * "@host:port" or "@!". init builds a server the same way LoadBalancer.init does, but without its
 * "bound" log line.
 */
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

/**
 * One instance per client session. getFakeName reports it as com.veltera.as.ServerHandler.
 */
public class ServerHandler extends AbstractServerRpcHandler implements
		IServerCallbackHandler, IMimetic {
	/**
	 * The id RemoteRegistry.setCaller returns, also stored on the session.
	 */
	protected int sessionId;

	public static void init(String hostName, int portNumber, boolean reuseAddress) {
		try {
			DualRpcServer server = new DualRpcServer(hostName, portNumber,
					reuseAddress, "LoadBalancer");
			server.registerServerSideHandlerClassname(ServerHandler.class
					.getName());
			server
					.setRpcWorkerFactory(new IRpcWorkerFactory() {
						public Thread getRpcWorkerThread(
								IRpcMessageDispatcher dispatcher, Message message) {
							ServerCaller caller = (ServerCaller) RemoteRegistry
									.getCaller(dispatcher.getSession()
											.getSessionId());
							return new Worker(dispatcher, message, caller
									.getRegistry());
						}
					});
			server.setMessageSerializer(new VelteraMessageSerializer());
			server.listen();
		} catch (Exception e) {
			LoadBalancer.getLogger().severe("LoadBalancer err: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * The caller is registered and the id set on the session before any message reaches the worker
	 * factory, which looks the caller up by that id.
	 */
	public ServerHandler(DualRpcServerDispatcher dispatcher) throws IOException {
		super(dispatcher);
		getDispatcher().setCallbackHandler(this);
		ServerCaller caller = new ServerCaller(dispatcher, new RemoteRegistry());
		sessionId = RemoteRegistry.setCaller(caller);
		getDispatcher().getSession().setSessionId(sessionId);
	}

	public String getFakeName() {
		return "com.veltera.as.ServerHandler";
	}

	/**
	 * Drops this session's caller from the registry and clears its objects before closing the
	 * session.
	 */
	public void brokenConnection() {
		Session session = getDispatcher().getSession();
		ServerCaller caller = (ServerCaller) RemoteRegistry.removeCaller(session
				.getSessionId());
		caller.getRegistry().clear();
		session.closeSession();
	}
	
	public String getCsVersion() {
		return LoadBalancer.getServer();
	}	
}
