package com.veltera.debugger;

import com.veltera.interfaces.debugger.ICobolRef;

/**
 * A place in a COBOL source: line, file, the index of the file among the copy files and the
 * program (null when the file holds one).
 */
public class CobolRef implements ICobolRef {
	private final int line;
	private final String file;
	private final short fileIndex;
	private final short copyFileIndex;
	private String prog;

	public CobolRef(int line, String file, short fileIndex, short copyFileIndex, String prog) {
		this.line = line;
		this.file = file;
		this.fileIndex = fileIndex;
		this.copyFileIndex = copyFileIndex;
		this.prog = prog;
	}

	public String progname() {
		return prog;
	}

	public void setProgname(String prog) {
		this.prog = prog;
	}

	public String filename() {
		return file;
	}

	public short getFileIndex() {
		return fileIndex;
	}

	public byte getCopyDeep() {
		return (byte) (copyFileIndex > 0 ? 1 : 0);
	}

	public short getCopyFileIndex() {
		return copyFileIndex;
	}

	public int lineNo() {
		return line;
	}

	public boolean isCopyStatement() {
		return copyFileIndex > 0;
	}
}
