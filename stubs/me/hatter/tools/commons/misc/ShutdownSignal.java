package me.hatter.tools.commons.misc;

import java.util.concurrent.Semaphore;

/**
 * Stand-in for the jtop library's shutdown guard (the library is not served here): a query
 * holds it while it reads the process, so that two queries do not interleave.
 */
public class ShutdownSignal {
	private static final Semaphore lock = new Semaphore(1);
	private boolean held;

	public void acquire() throws InterruptedException {
		lock.acquire();
		held = true;
	}

	public void release() {
		if (held) {
			held = false;
			lock.release();
		}
	}
}
