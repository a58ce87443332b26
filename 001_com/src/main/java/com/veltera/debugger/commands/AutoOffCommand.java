/*
 * Describes the command that stops automatic stepping. It holds no fields, so an instance is only
 * a marker known by its numeric id, string id and help text.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class AutoOffCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 40;
	public static final String SHORT_DESCRIPTION = " : stop autostep";
	public static final String STRING_ID = "stoff";
	public static final String HELP_PAGE = "stoff.html";

	@Override
	public int getId() {
		return AutoOffCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return AutoOffCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return AutoOffCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return "";
	}
	
	@Override
	public String getHelpPage() {
		return AutoOffCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() { // there is also stoff string -> on and off 
		return true;
	}

	/**
	 * Nothing is written because the command has no state. Inside a CompositeCommand only its id
	 * 40 goes on the stream, so readExternal must also read nothing.
	 */
	@Override
	public void writeExternal(DataOutput out) throws IOException {
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
	}

}
