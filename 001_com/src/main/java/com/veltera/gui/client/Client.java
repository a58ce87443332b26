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

	/**
	 * Asks the application server at host and port to start a debug listener on debugPort for
	 * this client's program; gives 0 when it is started, a negative value when it could not be:
	 * the application server of this build has no debug listener for its sessions.
	 */
	public static int startDebugListener(String host, String port, String debugPort) throws IOException {
		return -1;
	}

	/**
	 * The graphical debugger attached to the listener at host and debugPort.
	 */
	public static void startGraphDebugger(String host, String debugPort, boolean remote) throws IOException {
		throw new IOException("no debug listener at " + host + ":" + debugPort);
	}

	/**
	 * Stops the debug listener startDebugListener started; with none started there is none to
	 * stop.
	 */
	public static void stopDebugListener(String host, String port) throws IOException {
	}
}
