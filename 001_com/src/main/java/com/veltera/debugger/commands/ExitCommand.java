package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "exit": exit the debugger and the program. It has no arguments, so nothing is written or read on the stream.
 */
public class ExitCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 27;
	public static final String SHORT_DESCRIPTION = " : exit the debugger and the program";
	public static final String STRING_ID = "exit";
	public static final String HELP_PAGE = "exit.html";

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
