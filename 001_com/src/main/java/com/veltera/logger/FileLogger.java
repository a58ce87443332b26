package com.veltera.logger;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

/**
 * Logger that writes only to a file, rotating it when a size limit is given.
 */
public class FileLogger extends Java14Logger {

	/**
	 * A positive logLen rotates over logCount files of at most logLen bytes each; FileHandler
	 * throws if logCount is below 1.
	 */
	protected void addHandlers(String logFile, int logLen, int logCount, boolean append, Vector<Handler> hdls) throws IOException {
		if (logLen > 0) {
			hdls.addElement(new FileHandler(logFile, logLen, logCount,append));
		} else {
			// A logLen of zero or less writes one file with no size limit.
			hdls.addElement(new FileHandler(logFile, append));
		}
	}


	
}
