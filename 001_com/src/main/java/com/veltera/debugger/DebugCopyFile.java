package com.veltera.debugger;

import com.veltera.interfaces.debugger.IDebugCopyFile;

/** A copy member of the program: its index, and the file and line of its COPY statement. */
public class DebugCopyFile implements IDebugCopyFile {
	private static final long serialVersionUID = DebuggerConstants.DEBUGGER_SERIAL_VERSION_UID;

	private final String copyFileName;
	private final String parentFileName;
	private final int copyStatementLineNumber;
	private final int parentIndex;
	private final int index;

	public DebugCopyFile(String copyFileName, String parentFileName, int copyStatementLineNumber, int parentIndex,
			int index) {
		this.copyFileName = copyFileName;
		this.parentFileName = parentFileName;
		this.copyStatementLineNumber = copyStatementLineNumber;
		this.parentIndex = parentIndex;
		this.index = index;
	}

	public String getCopyFileName() {
		return copyFileName;
	}

	public String getParentFileName() {
		return parentFileName;
	}

	public int getCopyStatementLineNumber() {
		return copyStatementLineNumber;
	}

	/** The index of the file holding the COPY statement (0 the program's source). */
	public int getParentIndex() {
		return parentIndex;
	}

	public int getIndex() {
		return index;
	}
}
