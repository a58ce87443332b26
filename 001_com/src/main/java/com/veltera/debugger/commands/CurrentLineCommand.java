/*
 * Describes the command that asks for the current line. It has no fields and takes no arguments,
 * as the empty usage string shows.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CurrentLineCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 37;
	public static final String SHORT_DESCRIPTION = " : current line";
	public static final String STRING_ID = "w@";
	public static final String HELP_PAGE = "w@.html";

	@Override
	public int getId() {
		return CurrentLineCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return CurrentLineCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return CurrentLineCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return "";
	}
	
	@Override
	public String getHelpPage() {
		return CurrentLineCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return true;
	}

	/**
	 * Empty because the command has no state. Only its id 37 is sent, and readExternal reads
	 * nothing to match.
	 */
	@Override
	public void writeExternal(DataOutput out) throws IOException {
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
	}

}
