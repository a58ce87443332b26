package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "to": execute until a line.
 */
public class StepToCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 12;
	public static final String SHORT_DESCRIPTION = " : execute until a line";
	public static final String STRING_ID = "to";
	public static final String HELP_PAGE = "to.html";
	public static final String USAGE = "usage: to line-number" + eol;

	/** The line of the source where the program stops. */
	private int line;

	public StepToCommand() {
	}

	public StepToCommand(int line) {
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
