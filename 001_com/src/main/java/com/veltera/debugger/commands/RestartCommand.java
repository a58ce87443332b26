/*
 * Holds the argument list for restarting execution. It writes the list as a count followed by each
 * string, and rebuilds it from the same form.
 */
package com.veltera.debugger.commands;

import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command RestartCommand
 */
public class RestartCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 58;

	public static final String SHORT_DESCRIPTION = " : restart execution";

	public static final String STRING_ID = "restart";

	public static final String HELP_PAGE = "restart.html";
 
	public static final String USAGE =
		"usage: restart [arg1 ... argN]"+eol;
	
    /**
     * args is null when the no-argument constructor is used, until readExternal fills it.
     */
    private String[] args;
    
    /**
     * Constructor of the command.
     */
    public RestartCommand() {
    }
    
    /**
     * Constructs a RestartCommand object
     *
     * @param args the arguments to be passed to the restarted execution
     */
    public RestartCommand(String[] args) {
        // The array is stored as given, so later changes to it by the caller show through getArgs.
        this.args = args;
    }
    
    /** 
     * returns the arguments to be passed to the restarted execution
     * 
     * @return the execution arguments
     */
    public String[] getArgs() {
        return args;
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

	/**
	 * A null args is written as count 0, so the receiver gets an empty array, not null. For
	 * example, {"a","b"} is written as the int 2 followed by two strings.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		if (args!=null) {
			dataOutput.writeInt(args.length);
			for (String arg : args) {
				RtsUtil.writeUTFOptmz(arg, dataOutput);
			}
		} else {
			dataOutput.writeInt(0);
		}
	}

	/**
	 * The array length comes straight from the stream's count. Each element is then read with
	 * readUTFOptmz, matching the writer.
	 */
	public void readExternal(DataInput dataInput) throws IOException {
		args = new String[dataInput.readInt()];
		for (int i = 0; i < args.length; i++) {
			args[i] = RtsUtil.readUTFOptmz(dataInput);
		}
	}
    
}
