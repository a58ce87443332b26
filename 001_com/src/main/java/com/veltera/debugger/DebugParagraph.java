package com.veltera.debugger;

import com.veltera.interfaces.debugger.IDebugParagraph;

/** A paragraph (or section) of the program: its name, where it starts and its method. */
public class DebugParagraph implements IDebugParagraph {
	private static final long serialVersionUID = DebuggerConstants.DEBUGGER_SERIAL_VERSION_UID;

	private final String methodName;
	private final String paragraphName;
	private final int lineNumber;
	private final int fileIndex;
	private final boolean declaratives;
	private final int paragraphNumber;

	public DebugParagraph(String methodName, String paragraphName, int lineNumber, int fileIndex,
			boolean declaratives, int paragraphNumber) {
		this.methodName = methodName;
		this.paragraphName = paragraphName;
		this.lineNumber = lineNumber;
		this.fileIndex = fileIndex;
		this.declaratives = declaratives;
		this.paragraphNumber = paragraphNumber;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public String getParagraphName() {
		return paragraphName;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getParagraphNumber() {
		return paragraphNumber;
	}

	public boolean isInDeclaratives() {
		return declaratives;
	}

	public String getMethodName() {
		return methodName;
	}
}
