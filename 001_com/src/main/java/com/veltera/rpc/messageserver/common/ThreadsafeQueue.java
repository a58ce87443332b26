package com.veltera.rpc.messageserver.common;

import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * FIFO queue shared by a message handler thread and its users. A blocking get that is woken up
 * with nothing to take (the owner called notifyAll on the queue to stop) throws
 * NoSuchElementException.
 */
public class ThreadsafeQueue {

	private LinkedList list = new LinkedList();

	public synchronized void put(Object o) {
		list.addLast(o);
		notifyAll();
	}

	public synchronized Object get() throws NoSuchElementException {
		if (list.isEmpty()) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// throws NoSuchElementException when still empty
		return list.removeFirst();
	}

	public synchronized Object noBlockingGet() {
		if (list.isEmpty()) {
			return null;
		}
		return list.removeFirst();
	}
}
