package com.veltera.rpc.dualrpc.common;

import java.util.HashSet;

/**
 * The callers of one connection waiting on their reply containers: when the connection ends they
 * are woken, and no caller starts waiting after that.
 */
public class WaitingCallers {

	private final HashSet<Object> containers = new HashSet<Object>();
	private boolean closed;

	/**
	 * Enters a caller about to wait on container; false when the connection has ended.
	 */
	public synchronized boolean add(Object container) {
		return !closed && containers.add(container);
	}

	public synchronized void remove(Object container) {
		containers.remove(container);
	}

	/**
	 * The connection has ended: wakes every caller waiting.
	 */
	public void closeAndWake() {
		Object[] waiting;
		synchronized (this) {
			closed = true;
			waiting = containers.toArray();
		}
		for (Object container : waiting) {
			synchronized (container) {
				container.notifyAll();
			}
		}
	}
}
