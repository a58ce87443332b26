/*
 * Describes the command that moves the view to the next lower stack frame. It has no fields, so
 * only its ids travel.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DownCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 45;
	public static final String SHORT_DESCRIPTION = " : View the next lower stack frame";
	public static final String STRING_ID = "down";
	public static final String HELP_PAGE = "down.html";

	@Override
	public int getId() {
		return DownCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return DownCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return DownCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return "";
	}
	
	@Override
	public String getHelpPage() {
		return null ;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}


	/**
	 * No payload: inside a CompositeCommand just the id 45 is written, and readExternal must read
	 * nothing.
	 */
	@Override
	public void writeExternal(DataOutput out) throws IOException {
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
	}

}
