/*
 * Carries the quit command, which has no arguments, so it holds only its fixed id, name,
 * description and help page.
 */
package com.veltera.debugger.commands;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command QuitCommand
 */
public class QuitCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 21; 

	public static final String SHORT_DESCRIPTION = " : stop execution";

	public static final String STRING_ID = "quit";

	public static final String HELP_PAGE = "quit.html";
 
    public QuitCommand() {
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
     * The usage text is empty because the command takes no options.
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
