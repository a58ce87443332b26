package com.veltera.logger;

import com.veltera.rts.Config;

import java.io.IOException;

/**
 * Gives the trace log to the parts of the runtime whose trace category is switched on in the
 * "veltera.tracelevel" bit mask (2 program calls, 8 library routines, 2048 embedded SQL ...);
 * -1 asks for the log whatever the mask. The log writes to "veltera.logfile" through the
 * class named by "veltera.logclass" (FileLogger by default), or to standard output when no
 * file is set.
 */
public class LoggerFactory {
	/** Category of the call stack trace of the generated code. */
	public static final int TR_C_STACK = 4;

	private static Logger current;
	private static String currentFile;

	/**
	 * The log if the trace category (a bit of the trace level) is on, else null.
	 */
	public static Logger get(int category) {
		int level = Config.a(".tracelevel", 0);
		if (category != -1 && (level & category) == 0)
			return null;
		return getLog();
	}

	/**
	 * The log while any tracing is on, else null.
	 */
	public static Logger getCurrLog() {
		return Config.a(".tracelevel", 0) != 0 ? getLog() : null;
	}

	private static synchronized Logger getLog() {
		String file = Config.a(".logfile", (String) null);
		if (current != null && (file == null ? currentFile == null : file.equals(currentFile)))
			return current;
		if (current != null)
			current.close();
		Java14Logger log;
		try {
			log = (Java14Logger) Class.forName(Config.a(".logclass",
					FileLogger.class.getName())).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			log = new FileLogger();
		}
		if (file != null) {
			try {
				log.setFileName(file);
			} catch (IOException e) {
				log.warning("log file " + file + ": " + e);
			}
		}
		currentFile = file;
		return current = log;
	}
}
