package com.veltera.debugger.commands;

/**
 * Sets a breakpoint at a line or at the start of a paragraph; the program stops there before the
 * statement runs.
 */
public class SetBreakpointCommand extends BreakpointCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 0;
	public static final String STRING_ID = "break";
	public static final String SHORT_DESCRIPTION = " : set breakpoint at a line or in a paragraph";
	public static final String USAGE = "usage:" + eol +
	"   break line-number|paragraph [cobol-file]" + eol;
	public static final String HELP_PAGE = "break.html";

	public SetBreakpointCommand() {
		super();
	}

	public SetBreakpointCommand(int lineNo, String filename, int fileIndex, String progName, String absolutePath) {
		super(lineNo, filename, fileIndex, progName, absolutePath);
	}

	public SetBreakpointCommand(String paragraph, String filename, int fileIndex, String progName, String absolutePath) {
		super(paragraph, filename, fileIndex, progName, absolutePath);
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
}
