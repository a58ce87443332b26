package com.veltera.logger;

import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * Handler writing each record to standard output at once.
 */
public class StdoutHandler extends StreamHandler {
	public StdoutHandler() {
		setOutputStream(System.out);
	}

	public synchronized void publish(LogRecord record) {
		super.publish(record);
		flush();
	}

	public void close() {
		flush();
	}
}
