/*
 * Carries the memory command, which has no arguments, so an instance holds only its fixed id,
 * name, description and help page. Its stream methods write and read nothing.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command MemoryCommand
 */
public class MemoryCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 25;

	public static final String SHORT_DESCRIPTION = " : print memory information";

	public static final String STRING_ID = "memory";

	public static final String HELP_PAGE = "memory.html";
 
    public MemoryCommand() {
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
    /**
     * The usage text is empty because the command takes no arguments.
     */
    public String getUsage() {
        return "";
    }
    public String getHelpPage() {
        return HELP_PAGE;
    }
    public boolean isWholeWord() {
        return false;
    }

	/**
	 * There are no fields to send, so both stream methods leave the stream position unchanged.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
	}

	public void readExternal(DataInput dataInput) throws IOException {
	}
    
}
