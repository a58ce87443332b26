/*
 * Carries a directory to add to the front of the debug.code_prefix setting, or no directory to ask
 * for the current path, as USAGE shows. Its single field passes through RtsUtil's string helpers
 * in both directions.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class DirectoryCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 46;
	public static final String SHORT_DESCRIPTION = " : Add specified directory to front of 'debug.code_prefix'";
	public static final String STRING_ID = "directory";
	public static final String HELP_PAGE = "directory.html";
	public static final String USAGE = "usage:" + eol + 
	"   "+STRING_ID+" dirname"+eol+
	"or "+STRING_ID+" (show path)";
	
	/**
	 * Stays null after the no-argument constructor until readExternal fills it.
	 */
	private String dirname;

	public DirectoryCommand() {
		super();
	}

	public DirectoryCommand(String dirname) {
		super();
		this.dirname = dirname;
	}
	
	public String getDirectory() {
		return dirname;
	}


	@Override
	public int getId() {
		return DirectoryCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return DirectoryCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return DirectoryCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return DirectoryCommand.USAGE;
	}
	
	@Override
	public String getHelpPage() {
		return DirectoryCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// This string is the only payload. writeExternal and readExternal must each stay a single
		// matching call, or the stream will be misaligned.
		RtsUtil.writeUTFOptmz(dirname, out);
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		dirname = RtsUtil.readUTFOptmz(in);
	}

}
