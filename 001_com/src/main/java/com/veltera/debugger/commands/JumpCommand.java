package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import com.veltera.rts.RtsUtil;

/**
 * Command "jump": jump to a line, or to a paragraph, without running the statements in between.
 */
public class JumpCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 29;
	public static final String SHORT_DESCRIPTION = " : jump to a line or a paragraph without running the statements in between";
	public static final String STRING_ID = "jump";
	public static final String HELP_PAGE = "jump.html";
	public static final String USAGE = "usage: jump line-number [cobol-file] | paragraph" + eol;

	/** The line of the source where the program goes on. */
	private int line;
	/** The file of the line (null: the one stopped in). */
	private String filename;
	/** The paragraph where the program goes on (null: the line). */
	private String paragraph;

	public JumpCommand() {
	}

	public JumpCommand(int line, String filename) {
		this.line = line;
		this.filename = filename;
	}

	public JumpCommand(String paragraph) {
		this.paragraph = paragraph;
	}

	public int getLine() {
		return line;
	}

	public String getFilename() {
		return filename;
	}

	public String getParagraph() {
		return paragraph;
	}

	public int getId() {
		return ID;
	}

	public String getStringId() {
		return STRING_ID;
	}

	public String getShortDescription() {
		return SHORT_DESCRIPTION;
	}

	public String getUsage() {
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}

	public void writeExternal(DataOutput out) throws IOException {
		out.writeInt(line);
		RtsUtil.writeUTFOptmz(filename, out);
		RtsUtil.writeUTFOptmz(paragraph, out);
	}

	public void readExternal(DataInput in) throws IOException {
		line = in.readInt();
		filename = RtsUtil.readUTFOptmz(in);
		paragraph = RtsUtil.readUTFOptmz(in);
	}
}
