package com.veltera.rpc.dualrpc.server;

import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.dualrpc.common.RpcWorkerFactory;
import com.veltera.rpc.messageserver.common.IMessageSerializer;
import com.veltera.rpc.messageserver.common.ISessionControl;
import com.veltera.rpc.messageserver.common.JavaSerializer;
import com.veltera.rpc.messageserver.common.RpcSocketFactory;
import com.veltera.rpc.messageserver.common.Session;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Accepts connections on a port; each one gets a Session, a DualRpcServerDispatcher and its own
 * instances of the registered handler classes. Calls go both ways: the client calls the handlers,
 * the handlers call back the client through their dispatcher.
 */
public class DualRpcServer implements ISessionControl {

	private String host;
	private int port;
	private boolean reuseAddress;
	private String name;
	private int maxConnections;
	private boolean keepAlive = true;
	private boolean ignoreMaxConnectionsLimit;
	private int connections;
	private ArrayList handlerClasses = new ArrayList();
	private IRpcWorkerFactory rpcWorkerFactory = new RpcWorkerFactory();
	private IMessageSerializer messageSerializer = new JavaSerializer();

	/**
	 * @param host the address to listen on, null for all
	 * @param port the port to listen on
	 * @param reuseAddress whether the port may be bound while old connections on it linger
	 * @param name the name of the server, for its thread and messages
	 */
	public DualRpcServer(String host, int port, boolean reuseAddress, String name) {
		this.host = host;
		this.port = port;
		this.reuseAddress = reuseAddress;
		this.name = name;
	}

	/**
	 * Registers a handler class; it must have a public constructor taking a DualRpcServerDispatcher.
	 */
	public void registerServerSideHandlerClassname(String className) throws ClassNotFoundException {
		handlerClasses.add(Class.forName(className));
	}

	/**
	 * Binds the port and serves connections; returns only when the port cannot be listened on.
	 */
	public void listen() throws IOException {
		ServerSocket serverSocket = RpcSocketFactory.createServerSocket();
		serverSocket.setReuseAddress(reuseAddress);
		serverSocket.bind(host != null ? new InetSocketAddress(host, port) : new InetSocketAddress(port), 100);
		while (true) {
			final Socket socket = serverSocket.accept();
			// the session is opened on its own thread: a client that sends nothing holds up no other
			Thread opener = new Thread(name + "Accept") {
				public void run() {
					try {
						accept(socket);
					} catch (Exception e) {
						e.printStackTrace();
						try {
							socket.close();
						} catch (IOException e1) {
						}
					}
				}
			};
			opener.setDaemon(true);
			opener.start();
		}
	}

	private void accept(Socket socket) throws Exception {
		socket.setTcpNoDelay(true);
		socket.setKeepAlive(keepAlive);
		Session session = new Session(this, socket, false);
		boolean exceeded;
		synchronized (this) {
			exceeded = maxConnections > 0 && connections >= maxConnections;
			if (exceeded && !ignoreMaxConnectionsLimit) {
				socket.close();
				return;
			}
			connections++;
		}
		// the handlers see the limit and refuse their services
		session.setMaxConnectionLimitExceeded(exceeded);
		DualRpcServerDispatcher dispatcher = new DualRpcServerDispatcher(this, session);
		try {
			for (int i = 0; i < handlerClasses.size(); i++) {
				Constructor c = ((Class) handlerClasses.get(i)).getConstructor(new Class[] { DualRpcServerDispatcher.class });
				Object handler = c.newInstance(new Object[] { dispatcher });
				dispatcher.addHandler(handler instanceof IMimetic ? ((IMimetic) handler).getFakeName()
						: handler.getClass().getName(), handler);
			}
		} catch (Exception e) {
			connectionClosed();
			throw e;
		}
		session.startMessageHandlers();
		dispatcher.setDaemon(true);
		dispatcher.start();
	}

	synchronized void connectionClosed() {
		connections--;
	}

	public String getName() {
		return name;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	/**
	 * @param maxConnections the number of connections served at once, 0 for no limit
	 */
	public void setMaxConnections(int maxConnections) {
		this.maxConnections = maxConnections;
	}

	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	/**
	 * @param ignore true to accept connections over the limit, marked as such in their session
	 */
	public void setIgnoreMaxConnectionsLimit(boolean ignore) {
		this.ignoreMaxConnectionsLimit = ignore;
	}

	public void setRpcWorkerFactory(IRpcWorkerFactory factory) {
		this.rpcWorkerFactory = factory;
	}

	public IRpcWorkerFactory getRpcWorkerFactory() {
		return rpcWorkerFactory;
	}

	public void setMessageSerializer(IMessageSerializer messageSerializer) {
		this.messageSerializer = messageSerializer;
	}

	public IMessageSerializer getMessageSerializer() {
		return messageSerializer;
	}
}
