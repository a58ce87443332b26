package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "line": show a line of the source.
 */
public class ShowLineCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 7;
	public static final String SHORT_DESCRIPTION = " : show a line of the source";
	public static final String STRING_ID = "line";
	public static final String HELP_PAGE = "line.html";
	public static final String USAGE = "usage: line line-number" + eol;

	/** The line of the source shown. */
	private int line;

	public ShowLineCommand() {
	}

	public ShowLineCommand(int line) {
		this.line = line;
	}

	public int getLine() {
		return line;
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
	}

	public void readExternal(DataInput in) throws IOException {
		line = in.readInt();
	}
}
