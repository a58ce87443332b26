package com.veltera.debugger.commands;

import com.veltera.debugger.VarName;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Command "length": display the length of a variable.
 */
public class LengthCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;

	public static final int ID = 54;
	public static final String SHORT_DESCRIPTION = " : display the length of a variable";
	public static final String STRING_ID = "length";
	public static final String HELP_PAGE = "length.html";
	public static final String USAGE = "usage: length variable-name" + eol;

	/** The data item. */
	private VarName varname;

	public LengthCommand() {
	}

	public LengthCommand(VarName varname) {
		this.varname = varname;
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

	public void writeExternal(DataOutput out) throws IOException {
		varname.writeExternal(out);
	}

	public void readExternal(DataInput in) throws IOException {
		varname = new VarName();
		varname.readExternal(in);
	}
}
