package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "monitor": stop when a variable changes. It has no arguments, so nothing is written or read on the stream.
 */
public class SetMonitorCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 13;
	public static final String SHORT_DESCRIPTION = " : stop when a variable changes";
	public static final String STRING_ID = "monitor";
	public static final String HELP_PAGE = "monitor.html";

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
