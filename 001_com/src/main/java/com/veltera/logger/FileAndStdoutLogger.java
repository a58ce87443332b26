/*
 * Adds the handlers a Java14Logger uses: a file handler, then a StdoutHandler, so records go to
 * both.
 */
package com.veltera.logger;

import java.io.IOException;
import java.util.Vector;
import java.util.logging.FileHandler;
import java.util.logging.Handler;

public class FileAndStdoutLogger extends Java14Logger {

	protected void addHandlers(String logFile, int logLen, int logCount, boolean append, Vector<Handler> hdls) throws IOException {
		// A logLen of zero or less picks the unrotated FileHandler, and logCount is then ignored.
		if (logLen > 0) {
			hdls.addElement(new FileHandler(logFile, logLen, logCount,append));
		} else {
			hdls.addElement(new FileHandler(logFile, append));
		}
		hdls.addElement(new StdoutHandler());
	}

}
