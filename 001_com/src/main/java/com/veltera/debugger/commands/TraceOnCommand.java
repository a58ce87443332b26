/*
 * Carries a trace request as a debugger command identified by ID and STRING_ID: a trace level plus
 * an optional log file name. writeExternal and readExternal serialize those two fields in a fixed
 * order.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TraceOnCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 17;
	public static final String SHORT_DESCRIPTION = " : start tracing program execution";
	public static final String STRING_ID = "tron";
	public static final String HELP_PAGE = "tron.html";
	public static final String USAGE = "usage: tron tracelevel [logfile]" + eol;
	
	private String logfile;
	private int traceLevel;
	
	
	/**
	 * The no-argument constructor leaves the level at 0 and the log file null until readExternal
	 * fills them in.
	 */
	public TraceOnCommand() {
	}

	public TraceOnCommand(int traceLevel, String logfile) {
		this.traceLevel = traceLevel;
		this.logfile = logfile;
	}
	
	public int getTraceLevel() {
		return traceLevel;
	}

	public String getLogfileName() {
		return logfile;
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
		out.writeInt(traceLevel);
		RtsUtil.writeUTFOptmz(logfile, out);
	}
	
	/**
	 * Reads in the same order that writeExternal writes: the int level first, then the file name.
	 * Changing one side without the other misaligns the stream.
	 */
	public void readExternal(DataInput in) throws IOException {
		traceLevel = in.readInt();
		logfile = RtsUtil.readUTFOptmz(in);
	}

}
