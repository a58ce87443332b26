package com.veltera.rts;

/**
 * Names the threads the runtime starts for COBOL threads (Monitor), so they are told apart
 * from the others: "veltera:thread-" and the thread's handle.
 */
public class ThreadName {
	public static void setName(Thread thread, Monitor monitor) {
		thread.setName("veltera:thread-" + monitor.getId());
	}
}
