package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "jump": jump to a line without running the statements in between. It has no arguments, so nothing is written or read on the stream.
 */
public class JumpCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 29;
	public static final String SHORT_DESCRIPTION = " : jump to a line without running the statements in between";
	public static final String STRING_ID = "jump";
	public static final String HELP_PAGE = "jump.html";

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
		return "";
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}

	public void writeExternal(DataOutput out) throws IOException {
	}

	public void readExternal(DataInput in) throws IOException {
	}
}
