package com.veltera.debugger.commands;

import com.veltera.debugger.DataExternalizable;
import com.veltera.interfaces.debugger.IDebugCommand;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A command typed at the debugger's prompt; DebuggerConstants.commandClasses maps its id to its
 * class, so a command read from a stream is made by id and filled by readExternal. A command
 * without arguments writes and reads nothing.
 */
public interface DebugCommand extends IDebugCommand, DataExternalizable {

	/** Ends the lines of the usage texts. */
	public static final String eol = System.getProperty("line.separator");

	default void writeExternal(DataOutput out) throws IOException {
	}

	default void readExternal(DataInput in) throws IOException {
	}
}
