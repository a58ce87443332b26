package com.veltera.debugger;

import com.veltera.debugger.commands.ClearBreakpointCommand;
import com.veltera.debugger.commands.DebugCommand;
import com.veltera.debugger.commands.DisplayCommand;
import com.veltera.debugger.commands.LetCommand;
import com.veltera.debugger.commands.RunCommand;
import com.veltera.debugger.commands.SetBreakpointCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the lines typed at the debugger's prompt into commands and hands them to the debugger of
 * the program; a line it cannot read answers with the error, as a command does.
 */
public class DebuggerInvoker {

	private final Debugger debugger;

	public DebuggerInvoker(Debugger debugger) {
		this.debugger = debugger;
	}

	public Debugger getDebugger() {
		return debugger;
	}

	public DebugResponse processCommand(String commandLine) {
		DebugCommand command;
		try {
			command = parseCommand(commandLine);
		} catch (DebuggerException e) {
			return new DebugResponse(DebuggerConstants.CMD_ERROR, e);
		}
		if (command == null)
			return new DebugResponse(DebuggerConstants.CMD_NULL, "");
		return processCommand(command);
	}

	public DebugResponse processCommand(DebugCommand command) {
		return debugger.processCommand(command);
	}

	/** The command the line names, with its arguments; null for an empty line. */
	public DebugCommand parseCommand(String commandLine) throws DebuggerException {
		DebugTM tm = new DebugTM(commandLine);
		int id;
		try {
			id = tm.getCommand();
		} catch (DebuggerException e) {
			throw e;
		} catch (Exception e) {
			throw new DebuggerException(DebuggerConstants.INTERNAL_ERROR, e.toString());
		}
		switch (id) {
		case DebuggerConstants.CMD_NULL:
			return null;
		case DebuggerConstants.SET_BREAKPOINT_COMMAND:
			return (DebugCommand) breakpoint(tm, false);
		case DebuggerConstants.CLEAR_BREAKPOINT_COMMAND:
			return (DebugCommand) breakpoint(tm, true);
		case DebuggerConstants.RUN_COMMAND: {
			List<String> args = new ArrayList<String>();
			String t;
			while ((t = tm.getToken()) != null)
				args.add(t);
			return new RunCommand(args.toArray(new String[args.size()]));
		}
		case DebuggerConstants.DISPLAY_COMMAND: {
			boolean hex = false, full = false, tree = false;
			String t;
			while ((t = tm.getToken()) != null && t.startsWith("-")) {
				if (t.equalsIgnoreCase("-x"))
					hex = true;
				else if (t.equalsIgnoreCase("-full"))
					full = true;
				else if (t.equalsIgnoreCase("-tree"))
					tree = true;
				else if (t.equalsIgnoreCase("-env"))
					return new DisplayCommand(required(tm, DisplayCommand.USAGE), full);
				else
					throw syntax(DisplayCommand.USAGE);
			}
			if (t == null)
				throw syntax(DisplayCommand.USAGE);
			tm.ungetToken();
			return new DisplayCommand(varName(tm, DisplayCommand.USAGE), null, hex, full, tree);
		}
		case DebuggerConstants.LET_COMMAND: {
			boolean hex = false;
			String t = required(tm, LetCommand.USAGE);
			if (t.equalsIgnoreCase("-env")) {
				String env = required(tm, LetCommand.USAGE);
				if (!"=".equals(tm.getToken()))
					throw syntax(LetCommand.USAGE);
				return new LetCommand(env, tm.getRest());
			}
			if (t.equalsIgnoreCase("-x"))
				hex = true;
			else
				tm.ungetToken();
			VarName name = varName(tm, LetCommand.USAGE);
			if (!"=".equals(tm.getToken()))
				throw syntax(LetCommand.USAGE);
			return new LetCommand(name, null, hex, tm.getRest());
		}
		default:
			try {
				return DebuggerConstants.commandClasses.get(id).newInstance();
			} catch (ReflectiveOperationException e) {
				throw new DebuggerException(DebuggerConstants.INTERNAL_ERROR, e.toString());
			}
		}
	}

	/** break|clear line-number|paragraph [cobol-file] [-fi file-index] [program], clear -a. */
	private Object breakpoint(DebugTM tm, boolean clear) throws DebuggerException {
		String usage = clear ? ClearBreakpointCommand.USAGE : SetBreakpointCommand.USAGE;
		String where = required(tm, usage);
		if (clear && where.equalsIgnoreCase("-a"))
			return new ClearBreakpointCommand(true);
		String file = null, prog = null;
		int fileIndex = 0;
		String t;
		while ((t = tm.getToken()) != null) {
			if (t.equalsIgnoreCase("-fi")) {
				try {
					fileIndex = Integer.parseInt(required(tm, usage));
				} catch (NumberFormatException e) {
					throw syntax(usage);
				}
			} else if (file == null) {
				file = t;
			} else if (prog == null) {
				prog = t;
			} else {
				throw syntax(usage);
			}
		}
		int line = -1;
		try {
			line = Integer.parseInt(where);
		} catch (NumberFormatException e) {
		}
		if (line >= 0)
			return clear ? new ClearBreakpointCommand(line, file, fileIndex, prog, null)
					: new SetBreakpointCommand(line, file, fileIndex, prog, null);
		return clear ? new ClearBreakpointCommand(where, file, fileIndex, prog, null)
				: new SetBreakpointCommand(where, file, fileIndex, prog, null);
	}

	private static VarName varName(DebugTM tm, String usage) throws DebuggerException {
		try {
			return new VarName(tm);
		} catch (DebuggerException e) {
			throw syntax(usage);
		}
	}

	private static String required(DebugTM tm, String usage) throws DebuggerException {
		String t = tm.getToken();
		if (t == null)
			throw syntax(usage);
		return t;
	}

	private static DebuggerException syntax(String usage) {
		return new DebuggerException(DebuggerConstants.SYNTAX_ERROR, DebugCommand.eol + usage);
	}
}
