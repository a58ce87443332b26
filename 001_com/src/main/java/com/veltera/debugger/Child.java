/*
 * Holds a worker thread and a stop flag; stop interrupts the thread, then sets the flag.
 */
package com.veltera.debugger;

public abstract class Child {

	protected volatile boolean stopRun = false;
	protected Thread t;
	
    public synchronized void stop() {
        if (t != null) {
            t.interrupt();
        }
        stopRun = true;
    }

    public synchronized boolean isStopped() {
        return stopRun;
    }
	
}
