/*
 * Carries a request to print one environment variable, optionally in full. The name and the full
 * flag are its whole state, and they travel in that order.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EnvCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 26;
	public static final String SHORT_DESCRIPTION = " : print the value of the environment variable";
	public static final String STRING_ID = "env";
	public static final String HELP_PAGE = "env.html";
	public static final String USAGE = "usage:" + eol +
	"   "+STRING_ID+" ["+"-full"+"] property-name"+eol;
	
	/**
	 * Null after the no-argument constructor until readExternal sets it.
	 */
	private String envname;
	private boolean full;

	public EnvCommand() {
		super();
	}

	public EnvCommand(String envname, boolean full) {
		super();
		this.envname = envname;
		this.full = full;
	}
	
	public boolean displayFull() {
		return full;
	}
	

	public String getEnvName() {
		return envname;
	}


	@Override
	public int getId() {
		return EnvCommand.ID ;
	}
	
	@Override
	public String getStringId() {
		return EnvCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return EnvCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return USAGE;
	}
	
	@Override
	public String getHelpPage() {
		return EnvCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// Name first, then the flag. readExternal reads them in the same order, so changing only
		// one side would misread the stream.
		RtsUtil.writeUTFOptmz( envname, out);
		out.writeBoolean(full);
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		envname = RtsUtil.readUTFOptmz(in);
		full  = in.readBoolean();
	}

}
