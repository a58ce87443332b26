/*
 * Describes the command that resumes execution until a breakpoint is hit. It has no fields, so an
 * instance carries only its ids and help text.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ContinueCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 1;
	public static final String SHORT_DESCRIPTION = " : continue execution until a breakpoint is hit";
	public static final String STRING_ID = "continue";
	public static final String HELP_PAGE = "continue.html";

	@Override
	public int getId() {
		return ContinueCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return ContinueCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return ContinueCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return "";
	}
	
	@Override
	public String getHelpPage() {
		return ContinueCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	/**
	 * There is no state to send. Within a CompositeCommand only the id 1 is written, and
	 * readExternal must read nothing to stay aligned.
	 */
	@Override
	public void writeExternal(DataOutput out) throws IOException {
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
	}

}
