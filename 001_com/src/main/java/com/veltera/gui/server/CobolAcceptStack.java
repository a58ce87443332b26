package com.veltera.gui.server;

import java.util.LinkedList;

/**
 * The events waiting for a thread's ACCEPT, in the order they came: other threads push (a
 * message sent to it, a thread it waits on that ended), the accepting thread pops.
 */
public class CobolAcceptStack {
	private final LinkedList<CobolRecordAccept> records = new LinkedList<CobolRecordAccept>();

	public synchronized void push(CobolRecordAccept record) {
		records.addLast(record);
		notifyAll();
	}

	/**
	 * The oldest event; waits up to timeout milliseconds for one (0 waits for ever); null when
	 * none came.
	 */
	public synchronized CobolRecordAccept pop(long timeout) throws InterruptedException {
		long end = System.currentTimeMillis() + timeout;
		while (records.isEmpty()) {
			long left = end - System.currentTimeMillis();
			if (timeout > 0 && left <= 0)
				return null;
			wait(timeout > 0 ? left : 0);
		}
		return records.removeFirst();
	}
}
