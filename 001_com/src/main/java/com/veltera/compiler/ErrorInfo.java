/*
 * Immutable compiler message holding a type code, a severity, the source line and file index it is
 * attached to, and optional extra text.
 */
package com.veltera.compiler;

class ErrorInfo {

	public ErrorInfo(int type, int severity, int lineNumber, int fileIndex, String other) {
		this.type = type;
		this.severity = severity;
		this.lineNumber = lineNumber;
		this.fileIndex = fileIndex;
		this.other = other;
	}

	final int type;
	final int severity;
	final int lineNumber;
	final int fileIndex;
	final String other;
}
