package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "prog": execute until the next program. It has no arguments, so nothing is written or read on the stream.
 */
public class StepToNextProgramCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 56;
	public static final String SHORT_DESCRIPTION = " : execute until the next program";
	public static final String STRING_ID = "prog";
	public static final String HELP_PAGE = "prog.html";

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
