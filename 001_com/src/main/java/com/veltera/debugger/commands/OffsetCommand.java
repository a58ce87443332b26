/*
 * Names a variable whose offset the debugger should display, optionally scoped by a class name.
 * The VarName and class name are written to a stream and read back in the same order.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;
import com.veltera.interfaces.debugger.IVariableCommand;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * command OffsetCommand
 */
public class OffsetCommand implements DebugCommand, IVariableCommand {
    
	private static final long serialVersionUID = 1000007L;
	public static final int ID = 55;
    public static final String SHORT_DESCRIPTION = " : display offset of variable";
    public static final String STRING_ID = "offset";
	public static final String HELP_PAGE = "offset.html";
	public static final String USAGE = 
			"usage:"+eol+
		      "   offset [-c class-name[:>method-name]] variable-name";

    /**
     * varname identifies the variable. className holds the optional class-name scope from the -c
     * option and may be null.
     */
    private VarName varname;
    private String className;
    
    /**
     * Constructor of the command.
     */
    public OffsetCommand() {
    }
 
    /** 
     * Constructs a OffsetCommand object
     *
     * @param varname the variable name
     * @param className the name of the class
     */
    public OffsetCommand(VarName varname, String className) {
        this.varname = varname;
        this.className = className;
    }

    public String getClassName() {
		return className;
	}
    
    public VarName getVarName() {
		return varname;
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
	 * varname is written with no presence flag, unlike className. It therefore has to be non-null
	 * here, or varname.writeExternal throws a NullPointerException; an instance from the
	 * no-argument constructor is in that state until readExternal runs.
	 */
	public void writeExternal(DataOutput dataOutput) throws IOException {
		varname.writeExternal(dataOutput);
		RtsUtil.writeUTFOptmz(className, dataOutput);
	}

	/**
	 * A fresh VarName is always created before reading, so any previous varname object is replaced
	 * rather than reused.
	 */
	public void readExternal(DataInput dataInput) throws IOException {
		varname = new VarName();
		varname.readExternal(dataInput);
		className = RtsUtil.readUTFOptmz(dataInput);
	}
    
}
