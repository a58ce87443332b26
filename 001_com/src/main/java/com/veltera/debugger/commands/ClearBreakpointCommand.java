/*
 * Asks for a breakpoint to be removed at a line or paragraph, or for all breakpoints to be removed
 * at once. The location fields and their stream format come from BreakpointCommand, and a
 * clear-all flag goes in front of them.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ClearBreakpointCommand extends BreakpointCommand {
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 9;
	public static final String STRING_ID = "clear";
	public static final String SHORT_DESCRIPTION = " : clear breakpoint at a line or in a method (-a clear all bps)";
	public static final String USAGE = "usage:" + eol + 
	"   clear line-number|paragraph [cobol-file]"+eol+
	"or clear "+"-a"+" (to clear all breakpoints)"+eol;
	public static final String HELP_PAGE = "clear.html";
	
	private boolean clearAll;
	
	public ClearBreakpointCommand() {
		super();
	}
	
	public ClearBreakpointCommand(int lineNo, String filename, int fileIndex, String progName, String absolutePath) {
		super(lineNo, filename, fileIndex, progName, absolutePath);
	}
	
	public ClearBreakpointCommand(String paragraph, String filename, int fileIndex, String progName, String absolutePath) {
		super(paragraph, filename, fileIndex, progName, absolutePath);
	}

	public ClearBreakpointCommand(boolean clearAll) {
		super(0, null, -1, null, null);
		this.clearAll = clearAll;
	}
	
	public boolean isClearAll() {
		return clearAll;
	}

	@Override
	public int getId() {
		return ClearBreakpointCommand.ID;
	}
	
	@Override
	public String getStringId() {
		return ClearBreakpointCommand.STRING_ID;
	}

	@Override
	public String getShortDescription() {
		return ClearBreakpointCommand.SHORT_DESCRIPTION;
	}
	
	@Override
	public String getUsage() {
		return ClearBreakpointCommand.USAGE;
	}
	
	@Override
	public String getHelpPage() {
		return ClearBreakpointCommand.HELP_PAGE;
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// The flag goes first so the reader knows whether a location follows. With clearAll true
		// the whole payload is a single boolean.
		out.writeBoolean(clearAll);
		if(!clearAll) {
			super.writeExternal(out);
		}
	}

	@Override
	public void readExternal(DataInput in) throws IOException {
		// When clearAll is read as true, the location fields keep whatever the instance already
		// held. On an instance built with no arguments, both ints are 0, not the -1 file index
		// that the clear-all constructor sets.
		clearAll = in.readBoolean();
		if(!clearAll) {
			super.readExternal(in);
		}
	}

}
