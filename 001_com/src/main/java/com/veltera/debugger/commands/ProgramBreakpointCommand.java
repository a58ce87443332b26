/*
 * Describes a breakpoint at the start of a program, holding the program name, an enabled flag and
 * an optional condition Expression. writeExternal sends the name, the flag and a tag byte for the
 * condition. readExternal accepts that binary form and also a tag whose condition arrives as text
 * to be parsed.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.DebugTM;
import com.veltera.debugger.DebuggerException;
import com.veltera.debugger.Expression;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command ProgramBreakpointCommand.
 */
public class ProgramBreakpointCommand implements DebugCommand {
    
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 19;
    
    public static final String SHORT_DESCRIPTION = " : set a breakpoint at the start of 'classname'";
    
    public static final String STRING_ID = "b0";

    public static final String HELP_PAGE = "b0.html";
    
    public static final String USAGE =
        "usage:"+eol+"   "+
        "b0"+
        " ["+"-d"+"] progname"+
        " [when variable-name [=|!=|<|>|<=|>=] const]"+eol;

    /**
     * progName is kept as given; this class does no lookup or validation of it.
     */
    private String progName;
    private boolean enabled;
    private Expression condition;

    /** 
     * Constructor of the command. 
     */
    public ProgramBreakpointCommand() {
    }
    
    public ProgramBreakpointCommand(
    		String progName,
            boolean enabled, 
            Expression condition) {
        this.progName = progName;
        this.enabled = enabled;
        this.condition = condition;
    }

    /** 
     * returns the condition for breakpoint
     * 
     * @return the condition for the breakpoint
     */
    public Expression getCondition() {
        return condition;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getProgName() {
        return progName;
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
	 * The tag byte tells the reader what follows. A 1 means a serialized Expression comes next; a
	 * 0 means there is no condition and no further bytes.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		RtsUtil.writeUTFOptmz(progName, dataOutput);
		dataOutput.writeBoolean(enabled);
		if (condition!=null) {
			dataOutput.writeByte(1);
			condition.writeExternal(dataOutput);
		} else {
			dataOutput.writeByte(0);
		}
	}

	public void readExternal(DataInput dataInput) throws IOException {
		progName = RtsUtil.readUTFOptmz(dataInput);
		enabled = dataInput.readBoolean();
		// A tag of 0, or any value other than 1 and 2, leaves condition as it was. On an instance
		// from the no-argument constructor, that is null.
		switch (dataInput.readByte()) {
		case 1:
			condition = new Expression();
			condition.readExternal(dataInput);
			break;
		// Tag 2 is never produced by writeExternal in this class. The text is wrapped in DebugTM
		// and parsed by the Expression constructor. A DebuggerException from parsing is rethrown
		// as an IOException, keeping readExternal's declared exception type.
		case 2:
			// condition sent as text to be parsed
			try {
				condition = 
					new Expression(
						new DebugTM(RtsUtil.readUTFOptmz(dataInput)), true, false, false);
			} catch (DebuggerException e) {
				throw new IOException(e);
			}
			break;
		}
	}
    
}
