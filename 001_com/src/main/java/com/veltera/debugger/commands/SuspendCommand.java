package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "pause": suspend the running program. It has no arguments, so nothing is written or read on the stream.
 */
public class SuspendCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 28;
	public static final String SHORT_DESCRIPTION = " : suspend the running program";
	public static final String STRING_ID = "pause";
	public static final String HELP_PAGE = "suspend.html";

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
