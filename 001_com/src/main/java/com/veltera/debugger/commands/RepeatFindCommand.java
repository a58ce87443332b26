/*
 * Carries the command that repeats the last find. It has no arguments and reports itself as a
 * whole-word command.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command RepeatFindCommand
 *
 */
public class RepeatFindCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;
	
	public static final int ID = 34;
    
    public static final String SHORT_DESCRIPTION = " : repeat find";
    
    public static final String STRING_ID = "f";

    public static final String HELP_PAGE = "f.html";

    public RepeatFindCommand() {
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
        return "";
    }
    public String getHelpPage() {
        return HELP_PAGE;
    }
    /**
     * Returns true, while the other commands shown here return false.
     */
    public boolean isWholeWord() {
        return true;
    }

	/**
	 * There are no fields to send, so both stream methods leave the stream position unchanged.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
	}

	public void readExternal(DataInput dataInput) throws IOException {
	}
    
}
