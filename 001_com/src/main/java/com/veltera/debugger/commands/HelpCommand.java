package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "help": list the commands.
 */
public class HelpCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 20;
	public static final String SHORT_DESCRIPTION = " : list the commands";
	public static final String STRING_ID = "help";
	public static final String HELP_PAGE = "help.html";
	public static final String USAGE = "usage: help [command]" + eol;

	/** The command whose help page is shown, null for all. */
	private String command;

	public HelpCommand() {
	}

	public HelpCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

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
		return USAGE;
	}

	public String getHelpPage() {
		return HELP_PAGE;
	}

	public boolean isWholeWord() {
		return false;
	}

	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(command, out);
	}

	public void readExternal(DataInput in) throws IOException {
		command = RtsUtil.readUTFOptmz(in);
	}
}
