package com.veltera.logger;

/**
 * The runtime's trace log (see LoggerFactory).
 */
public abstract class Logger {
	public abstract void info(String msg);
	public abstract void warning(String msg);
	public abstract void severe(String msg);
	public abstract void close();
}
