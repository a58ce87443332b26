package com.veltera.logger;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Logger on java.util.logging: records go to the handlers addHandlers gives for the log file,
 * or to standard output while no file is set.
 */
public class Java14Logger extends Logger {
	private static int count;
	private final java.util.logging.Logger log;

	public Java14Logger() {
		synchronized (Java14Logger.class) {
			log = java.util.logging.Logger.getLogger("veltera." + (count++));
		}
		log.setUseParentHandlers(false);
		log.setLevel(Level.ALL);
		addHandler(new StdoutHandler());
	}

	private void addHandler(Handler h) {
		h.setFormatter(new SimpleFormatter() {
			public synchronized String format(LogRecord r) {
				return r.getMessage() + System.lineSeparator();
			}
		});
		log.addHandler(h);
	}

	public void setFileName(String logFile) throws IOException {
		setFileName(logFile, 0, 1, true);
	}

	/**
	 * Sends the records to logFile, rotated over logCount files of logLen bytes when logLen > 0.
	 */
	public void setFileName(String logFile, int logLen, int logCount, boolean append) throws IOException {
		Vector<Handler> hdls = new Vector<Handler>();
		addHandlers(logFile, logLen, logCount, append, hdls);
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
			h.close();
		}
		for (Handler h : hdls)
			addHandler(h);
	}

	protected void addHandlers(String logFile, int logLen, int logCount, boolean append, Vector<Handler> hdls) throws IOException {
		hdls.addElement(new FileHandler(logFile, append));
	}

	public void info(String msg) {
		log.info(msg);
	}

	public void warning(String msg) {
		log.warning(msg);
	}

	public void severe(String msg) {
		log.severe(msg);
	}

	public void close() {
		for (Handler h : log.getHandlers()) {
			log.removeHandler(h);
			h.close();
		}
	}
}
