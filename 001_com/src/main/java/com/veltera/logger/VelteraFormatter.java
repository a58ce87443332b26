package com.veltera.logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * One line a record: time, level, message (and the stack trace of a thrown exception).
 */
public class VelteraFormatter extends Formatter {
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

	public synchronized String format(LogRecord r) {
		StringBuilder sb = new StringBuilder();
		sb.append(dateFormat.format(new Date(r.getMillis())));
		sb.append(' ').append(r.getLevel().getName());
		sb.append(' ').append(formatMessage(r));
		sb.append(System.lineSeparator());
		if (r.getThrown() != null) {
			java.io.StringWriter sw = new java.io.StringWriter();
			r.getThrown().printStackTrace(new java.io.PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
