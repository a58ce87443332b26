package com.veltera.compiler;

/**
 * A paragraph or section, as written in the debug information of the class.
 */
public class ParagraphDesc {
	private final String method;
	private final String labelName;
	private final int fileIndex;
	private final int lineNumber;
	private final int id;
	private final boolean declaratives;
	private final boolean section;

	public ParagraphDesc(String method, String labelName, int fileIndex, int lineNumber, int id,
			boolean declaratives, boolean section) {
		this.method = method;
		this.labelName = labelName;
		this.fileIndex = fileIndex;
		this.lineNumber = lineNumber;
		this.id = id;
		this.declaratives = declaratives;
		this.section = section;
	}

	public String getMethod() { return method; }
	public String getLabelName() { return labelName; }
	public int getFileIndex() { return fileIndex; }
	public int getLineNumber() { return lineNumber; }
	public int getId() { return id; }
	public boolean isDeclaratives() { return declaratives; }
	public boolean isSection() { return section; }
}
