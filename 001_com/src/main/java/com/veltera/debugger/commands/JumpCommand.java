package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "jump": jump to a line without running the statements in between.
 */
public class JumpCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 29;
	public static final String SHORT_DESCRIPTION = " : jump to a line without running the statements in between";
	public static final String STRING_ID = "jump";
	public static final String HELP_PAGE = "jump.html";
	public static final String USAGE = "usage: jump line-number" + eol;

	/** The line of the source where the program goes on. */
	private int line;

	public JumpCommand() {
	}

	public JumpCommand(int line) {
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
