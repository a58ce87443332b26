package com.veltera.gui.client;

import com.veltera.rpc.dualrpc.server.AbstractServerRpcHandler;
import com.veltera.rpc.dualrpc.server.DualRpcServer;
import com.veltera.rpc.dualrpc.server.DualRpcServerDispatcher;
import com.veltera.rpc.dualrpc.server.IServerCallbackHandler;

/**
 * The handler of a connection the application server opens to the client for a new thread of the
 * program (multitasking): its loss is told to the client's callback handler.
 */
public class MultitaskingClientHandler extends AbstractServerRpcHandler {

	/**
	 * The client's own server for the connections of the program's threads.
	 */
	public static class MyServer extends DualRpcServer {
		final IServerCallbackHandler callbackHandler;

		public MyServer(String host, int port, boolean reuseAddress, String name, String debugHost,
				AppFactoryMultitaskingImpl appFactory, IServerCallbackHandler callbackHandler,
				boolean startGraphDebugger) {
			super(host, port, reuseAddress, name);
			this.callbackHandler = callbackHandler;
		}
	}

	public MultitaskingClientHandler(DualRpcServerDispatcher dispatcher) {
		super(dispatcher);
		DualRpcServer server = dispatcher.getDualRpcServer();
		if (server instanceof MyServer)
			dispatcher.setCallbackHandler(((MyServer) server).callbackHandler);
	}
}
