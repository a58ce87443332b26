/*
 * Bundles several debug commands so they travel as one. writeExternal sends the count, then each
 * command's id followed by that command's own payload. readExternal rebuilds each command by
 * looking up its class from the id in DebuggerConstants.commandClasses. For example, a
 * ContinueCommand followed by a DirectoryCommand is written as 2, then 1 with no payload, then 46
 * and its directory string.
 */
package com.veltera.debugger.commands;

import com.veltera.debugger.DebuggerConstants;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public class CompositeCommand implements DebugCommand {
	private static final long serialVersionUID = 1000007L;
	
	private Vector<DebugCommand> commandList;
	
	public CompositeCommand() {
	}
	
	public CompositeCommand(Vector<DebugCommand> commandList) {
		this.commandList = commandList;
	}
	
	public Vector<DebugCommand> getCommandList() {
		return this.commandList;
	}


	@Override
	public String getStringId() {
		return "???";
	}

	@Override
	public String getShortDescription() {
		return "???";
	}
	
	@Override
	public String getUsage() {
		return "???";
	}
	
	@Override
	public String getHelpPage() {
		return "???";
	}
	
	@Override
	public boolean isWholeWord() {
		return false;
	}

	@Override
	public int getId() {
		return 1000 ;
	}


	@Override
	public void writeExternal(DataOutput out) throws IOException {
		// commandList must be set before this runs; the no-argument constructor leaves it null.
		out.writeInt(commandList.size());
		for (DebugCommand debugCommand : commandList) {
			out.writeInt(debugCommand.getId());
			debugCommand.writeExternal(out);
		}
	}


	@Override
	public void readExternal(DataInput in) throws IOException {
		commandList = new Vector<DebugCommand>();
		int size = in.readInt();
		for(int i = 0; i < size; i++) {
			int cmdId = in.readInt();
			try {
				// Each class is created through its no-argument constructor before its payload is
				// read, so every command placed here needs one. An entry whose class cannot be
				// instantiated is printed and left out of the list.
				DebugCommand ret = DebuggerConstants.commandClasses.get(cmdId).newInstance();
				ret.readExternal(in);
				commandList.addElement(ret);
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

}
