package com.veltera.balancer;

import com.veltera.rmi.VelteraMessageSerializer;
import com.veltera.rmi.Worker;
import com.veltera.rpc.dualrpc.client.AbstractClientRpcHandler;
import com.veltera.rpc.dualrpc.client.DualRpcClient;
import com.veltera.rpc.dualrpc.client.NotConnectedException;
import com.veltera.rpc.dualrpc.common.IRpcMessageDispatcher;
import com.veltera.rpc.dualrpc.common.IRpcWorkerFactory;
import com.veltera.rpc.messageserver.common.Message;

public class Server extends AbstractClientRpcHandler {
	/**
	 * Capacity used when a spec gives no users, or gives users that do not parse.
	 */
	public final int DEF_USERS = 10;
	private final String host;
	private final int port;
	private final int confUsers;
	private final String server = com.veltera.as.ServerHandler.class.getName();

	private DualRpcClient client;
	private int currUsers;
	private boolean alive;
	private Exception cause;
	private int timeout = 60;

	/**
	 * Falls back to defaultValue on text that is not a number, such as an empty port after the
	 * colon.
	 */
	private static int getInt(final String s, final int defaultValue) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException ignore) {
			return defaultValue;
		}
	}

	/**
	 * Creates a server with a specified address and confUsers.
	 * 
	 * @param spec
	 *            the server specification, in the form host[:port][,users].
	 * @param defPort
	 *            the port number used when the specification has none.
	 */
	public Server(final String spec, final int defPort) {
		// A colon at position 0, as in ":1234,5", means localhost. Host text is not trimmed unless
		// the spec has neither a colon nor a comma.
		final int indexColon = spec.indexOf(':');
		final int indexComma = spec.indexOf(',');
		if (indexColon >= 0) {
			if (indexColon == 0) {
				host = "localhost";
			} else {
				host = spec.substring(0, indexColon);
			}
			if (indexComma < 0) {
				port = getInt(spec.substring(indexColon + 1, spec.length()),
						defPort);
				confUsers = DEF_USERS;
			} else {
				port = getInt(
						spec.substring(indexColon + 1, indexComma), defPort);
				confUsers = getInt(
						spec.substring(indexComma + 1, spec.length()),
						DEF_USERS);
			}
		} else {
			port = defPort;
			if (indexComma >= 0) {
				if (indexComma == 0) {
					host = "localhost";
				} else {
					host = spec.substring(0, indexComma);
				}
				confUsers = getInt(
						spec.substring(indexComma + 1, spec.length()),
						DEF_USERS);
			} else {
				host = spec.trim();
				confUsers = DEF_USERS;
			}
		}
		// Probes at once, so alive and currUsers are valid before the server is first chosen.
		checkIsAlive();
	}

	/**
	 * Returns the server name.
	 */
	String getHost() {
		return host;
	}

	/**
	 * Returns the server port number.
	 */
	int getPort() {
		return port;
	}

	/**
	 * Returns the configured number of users of this server.
	 */
	int getConfUsers() {
		return confUsers;
	}

	/**
	 * Returns the current number of users on this server.
	 */
	int getCurrUsers() {
		return currUsers;
	}

	/**
	 * Returns true if server is up. This method is not synchronized, so you
	 * should first call checkIsAlive before.
	 */
	boolean isAlive() {
		return alive;
	}

	/**
	 * Checks if a server is alive.
	 * 
	 * @return true if a server is alive, false otherwise.
	 */
	boolean checkIsAlive() {
		// The client is created once and reused; setTimeout passes a later timeout on to it.
		if (client == null) {
			client = new DualRpcClient(host, port);
			client.setMessageSerializer(new VelteraMessageSerializer());
			client.setDefaultCallTimeoutInSeconds(timeout);
			client.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(
						IRpcMessageDispatcher dispatcher, Message message) {
					return new Worker(dispatcher, message, null);
				}
			});
		}
		try {
			// Connects only while down. A live server is probed on the existing connection.
			if (!alive)
				client.connect();
			// The remote user count doubles as the liveness test. Any failure marks the server
			// down with currUsers -1.
			currUsers = ((Integer) client.call(server, "getUserCount"))
					.intValue();
			// Logs only on a state change, not on every probe.
			if (!alive) {
				alive = true;
				LoadBalancer.getLogger().info(toString());
			}
		} catch (Exception ex) {
			currUsers = -1;
			cause = ex;
			if (alive) {
				alive = false;
				LoadBalancer.getLogger().info(toString());
			}
		}
		return alive;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
		if (client != null) {
			client.setDefaultCallTimeoutInSeconds(timeout);
		}
	}

	/**
	 * Called explicitly on reload. It disconnects only when alive, since a dead client may never
	 * have connected.
	 */
	public void finalize() {
		if (alive) {
			try {
				client.disconnect();
			} catch (NotConnectedException ex) {
			}
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer("["); //$NON-NLS-1$
		sb.append(host);
		sb.append(':');
		sb.append(port);
		sb.append(',');
		sb.append(confUsers);
		sb.append("] "); //$NON-NLS-1$
		sb.append(alive);
		if (alive) {
			sb.append(" currUsers="); //$NON-NLS-1$
			sb.append(currUsers);
		} else {
			sb.append(" ("); //$NON-NLS-1$
			sb.append(cause);
			sb.append(" )"); //$NON-NLS-1$
		}
		return sb.toString();
	}
}
