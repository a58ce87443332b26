package com.veltera.debugger;

import com.veltera.interfaces.debugger.IDebugLine;

/** A line of the source (of the file of that index) that holds a statement. */
public class DebugLine implements IDebugLine {
	private static final long serialVersionUID = DebuggerConstants.DEBUGGER_SERIAL_VERSION_UID;

	private final int lineNumber;
	private final int fileIndex;
	private final int paragraphId;
	private final boolean declaratives;

	public DebugLine(int lineNumber, int fileIndex, int paragraphId, boolean declaratives) {
		this.lineNumber = lineNumber;
		this.fileIndex = fileIndex;
		this.paragraphId = paragraphId;
		this.declaratives = declaratives;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public int getParagraphId() {
		return paragraphId;
	}

	public boolean isInDeclaratives() {
		return declaratives;
	}
}
