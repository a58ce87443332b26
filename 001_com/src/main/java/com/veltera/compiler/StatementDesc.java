package com.veltera.compiler;

/**
 * The source line of a statement, as written in the debug information of the class.
 */
public class StatementDesc {
	private final int fileIndex;
	private final int lineNumber;
	private final int paragraphId;
	private final boolean declaratives;
	/** -dx: a jump can go to the statement (a case of its paragraph's switch). */
	boolean jumpTarget;

	public StatementDesc(int fileIndex, int lineNumber, int paragraphId, boolean declaratives) {
		this.fileIndex = fileIndex;
		this.lineNumber = lineNumber;
		this.paragraphId = paragraphId;
		this.declaratives = declaratives;
	}

	public int getFileIndex() { return fileIndex; }
	public int getLineNumber() { return lineNumber; }
	public int getParagraphId() { return paragraphId; }
	public boolean isDeclaratives() { return declaratives; }
}
