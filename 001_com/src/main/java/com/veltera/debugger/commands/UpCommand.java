/*
 * Describes the debugger command for viewing the next higher stack frame. It takes no arguments,
 * so its serialized form is empty and it reports an empty usage string.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class UpCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 44;
	public static final String SHORT_DESCRIPTION = " : View the next higher stack frame";
	public static final String STRING_ID = "up";
	public static final String HELP_PAGE = "up.html";

	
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
		return null;
	}

	public boolean isWholeWord() {
		return false;
	}
	
	/**
	 * There is nothing to write because the command holds no state, and readExternal likewise
	 * reads nothing.
	 */
	public void writeExternal(DataOutput out) throws IOException {
	}
	
	public void readExternal(DataInput in) throws IOException {
	}
}
