package com.veltera.gui.client;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The objects a client made for the program (windows, controls, fonts, images), each under the
 * id the program knows it by. Ids start at 1 and are not given twice.
 */
public class Client {
	private static boolean exiting;

	private final Map<Integer, Object> ids = new HashMap<Integer, Object>();
	private int lastId;

	/** True once the client has begun to shut down. */
	public static boolean isExiting() {
		return exiting;
	}

	static void setExiting() {
		exiting = true;
	}

	/** Registers o and returns its new id. */
	public synchronized int setId(Object o) {
		ids.put(++lastId, o);
		return lastId;
	}

	/** The object of the id, null when there is none. */
	public synchronized Object getId(int id) {
		return ids.get(id);
	}

	public synchronized void delId(int id) {
		ids.remove(id);
	}

	/** True when this client is the web client (the program's client as the runtime knows it). */
	public static boolean isWebClient() {
		return com.veltera.gui.ScreenUtility.isWD2();
	}

	/** The debug port of the listener startDebugListener started, null none. */
	private static String debugPort;

	/**
	 * Asks the application server at host and port to start a debug listener on debugPort for
	 * this client's program; gives 0 when it is started, a negative value when it could not be.
	 */
	public static int startDebugListener(String host, String port, String debugPort) throws IOException {
		Object r = serverCall(host, port, "startDebugListener", debugPort);
		if (r instanceof Integer && (Integer) r == 0)
			Client.debugPort = debugPort;
		return r instanceof Integer ? (Integer) r : -1;
	}

	/**
	 * The graphical debugger attached to the listener at host and debugPort: its window opens and
	 * connects, and shows the program once it runs.
	 */
	public static void startGraphDebugger(String host, String debugPort, boolean remote) throws IOException {
		final int p;
		try {
			p = Integer.parseInt(debugPort);
		} catch (NumberFormatException e) {
			throw new IOException("invalid debug port " + debugPort);
		}
		javax.swing.SwingUtilities.invokeLater(() -> {
			com.veltera.debugger.GraphDebugger g = new com.veltera.debugger.GraphDebugger(
					new com.veltera.debugger.DebuggerInvoker(null));
			g.setVisible(true);
			g.connect(host, p);
		});
	}

	/**
	 * Stops the debug listener startDebugListener started; with none started there is none to
	 * stop.
	 */
	public static void stopDebugListener(String host, String port) throws IOException {
		if (debugPort != null)
			serverCall(host, port, "stopDebugListener", debugPort);
		debugPort = null;
	}

	/** A call of the application server's handler on a connection of its own. */
	private static Object serverCall(String host, String port, String entry, String arg) throws IOException {
		com.veltera.rpc.dualrpc.client.DualRpcClient c = new com.veltera.rpc.dualrpc.client.DualRpcClient(host,
				Integer.parseInt(port.split(",")[0].trim()));
		c.setMessageSerializer(new com.veltera.rmi.VelteraMessageSerializer());
		try {
			c.connect();
			return c.call(com.veltera.as.ServerHandler.class.getName(), entry, arg);
		} catch (Exception e) {
			throw new IOException(e.toString(), e);
		} finally {
			try {
				c.disconnect();
			} catch (Exception e) {
			}
		}
	}
}
