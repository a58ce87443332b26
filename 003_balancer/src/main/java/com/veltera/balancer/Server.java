/*
 * Holds the balancer's view of one back-end server: its host, port and configured user capacity,
 * parsed from a spec string, plus an RPC client. Each checkIsAlive call connects when needed and
 * asks the remote handler for its user count, then updates alive, currUsers and cause.
 * LoadBalancer reads these fields when choosing a server. State changes are logged only on
 * transitions.
 */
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
	 * Capacity used when the spec gives no user count or one that cannot be parsed.
	 */
	public final int DEF_USERS = 10;
	
	private final String host;
	private final int    port;
	private final int    confUsers;
	private final String server = com.veltera.as.ServerHandler.class.getName();
	private DualRpcClient client;
	private int          currUsers;
	private boolean      alive;
	private Exception    cause;
	private int          timeout  = 60;

	/**
	 * Input is not trimmed, so " 9000" fails Integer.parseInt and returns the default.
	 */
	private static int getInt(String text, int defInt) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return defInt;
		}
	}

	/**
	 * Accepts "host:port,users", "host:port", "host,users" and "host". For example, ":9000" gives
	 * localhost, 9000 and 10; "a,5" gives a, defPort and 5; "a:x" gives a, defPort and 10. Only
	 * the bare-host form is trimmed. The probe at the end runs before setTimeout, so it uses the
	 * 60-second default.
	 */
	public Server(String prop, int defPort) {
		int colon = prop.indexOf(':');
		int comma = prop.indexOf(',');
		
		if (colon >= 0) {
			if (colon == 0) {
				host      = "localhost";
			} else {
				host      = prop.substring(0, colon);
			}
			if (comma < 0) {
				port      = getInt(prop.substring(colon+1, prop.length()), defPort);
				confUsers = DEF_USERS;
			} else {
				port      = getInt(prop.substring(colon+1, comma), defPort);
				confUsers = getInt(prop.substring(comma+1, prop.length()), DEF_USERS);
			}
		} else {
			port = defPort;
			if (comma >= 0) {
				if (comma == 0) {
					host      = "localhost";
				} else {
					host      = prop.substring(0, comma);
				}
				confUsers = getInt(prop.substring(comma + 1, prop.length()),
								DEF_USERS);
			} else {
				host      = prop.trim();
				confUsers = DEF_USERS;
			}
		}

		checkIsAlive();
	}

	String getHost() {
		return host;
	}

	int getPort() {
		return port;
	}

	int getConfUsers() {
		return confUsers;
	}

	int getCurrUsers() {
		return currUsers;
	}

	boolean isAlive() {
		return alive;
	}

	/**
	 * The client is built once and reused. It reconnects only while the server is marked dead. Any
	 * exception sets currUsers to -1 and keeps the cause for toString.
	 */
	boolean checkIsAlive() {
		if (client == null) {
			client = new DualRpcClient(host, port);
			client.setMessageSerializer(new VelteraMessageSerializer());
			client.setDefaultCallTimeoutInSeconds(timeout);
			client.setRpcWorkerFactory(new IRpcWorkerFactory() {
				public Thread getRpcWorkerThread(IRpcMessageDispatcher dispatcher, Message message) {
					return new Worker(dispatcher, message, null);
				}
			});
		}
		try {
			if (!alive) {
				client.connect();
			}
			// Calls the remote class com.veltera.as.ServerHandler by name.
			Integer userCount = (Integer) client.call(server, "getUserCount");
			currUsers = userCount.intValue();
			if (!alive) {
				alive = true;
				LoadBalancer.getLogger().info(toString());
			}
		} catch (Exception e) {
			currUsers = -1;
			cause = e;
			if (alive) {
				alive = false;
				LoadBalancer.getLogger().info(toString());
			}
		}
		return alive;
	}

	/**
	 * Applies to an existing client now, and to one created later through the timeout field.
	 */
	public void setTimeout(int sec) {
		timeout = sec;
		if (client != null) {
			client.setDefaultCallTimeoutInSeconds(sec);
		}
	}

	/**
	 * Disconnects only a server marked alive, and ignores NotConnectedException.
	 */
	public void finalize() {
		if (alive) {
			try {
				client.disconnect();
			} catch (NotConnectedException e) {
			}
		}
	}

	/**
	 * Produces, for example, "[a:9000,20] true currUsers=3", or the stored cause in parentheses
	 * when the server is dead.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("[");
		sb.append(host);
		sb.append(':');
		sb.append(port);
		sb.append(',');
		sb.append(confUsers);
		sb.append("] ");
		sb.append(alive);
		if (alive) {
			sb.append(" currUsers=");
			sb.append(currUsers);
		} else {
			sb.append(" (");
			sb.append(cause);
			sb.append(" )");
		}
		return sb.toString();
	}
}
