/*
 * Shared base for commands that name a breakpoint location, either by line number or by paragraph,
 * together with the file name, file index, program name and absolute path. Subclasses in this
 * package read the package-private fields directly. They also reuse writeExternal and readExternal
 * for the location part of their own payload.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

abstract public class BreakpointCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	int lineNo;
	int fileIndex;
	String paragraph;
	String filename;
	String progName;
	private String absolutePath;

	public BreakpointCommand() {
	}

	public BreakpointCommand(int lineNo, String filename, int fileIndex, String progName, String absolutePath) {
		super();
		this.lineNo = lineNo;
		this.filename = filename;
		this.progName = progName;
		this.absolutePath = absolutePath;
		this.fileIndex = fileIndex;
	}

	/**
	 * Builds a location by paragraph. Here lineNo stays 0, just as the line-number constructor
	 * leaves paragraph null.
	 */
	public BreakpointCommand(String paragraph, String filename, int fileIndex, String progName, String absolutePath) {
		super();
		this.paragraph = paragraph;
		this.filename = filename;
		this.progName = progName;
		this.absolutePath = absolutePath;
		this.fileIndex = fileIndex;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public int getLineNumber() {
		return lineNo;
	}

	public String getFilename() {
		return filename;
	}

	public String getProgName() {
		return progName;
	}

	public String getParagraph() {
		return paragraph;
	}

	public String getPath() {
		return absolutePath;
	}
	
	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// All six fields are written whichever constructor filled them. readExternal must
		// therefore read the same two ints and then four strings, in this order.
		out.writeInt(lineNo);
		out.writeInt(fileIndex);
		RtsUtil.writeUTFOptmz(paragraph, out);
		RtsUtil.writeUTFOptmz(filename, out);
		RtsUtil.writeUTFOptmz(progName, out);
		RtsUtil.writeUTFOptmz(absolutePath, out);
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		lineNo = in.readInt();
		fileIndex = in.readInt();
		paragraph = RtsUtil.readUTFOptmz(in);
		filename = RtsUtil.readUTFOptmz(in);
		progName = RtsUtil.readUTFOptmz(in);
		absolutePath = RtsUtil.readUTFOptmz(in);
	}

}
