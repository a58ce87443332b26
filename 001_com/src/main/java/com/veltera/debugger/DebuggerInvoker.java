package com.veltera.debugger;

import com.veltera.debugger.commands.AutoOnCommand;
import com.veltera.debugger.commands.BreakpointCommand;
import com.veltera.debugger.commands.CompositeCommand;
import com.veltera.debugger.commands.ConnectCommand;
import com.veltera.debugger.commands.GetFileCommand;
import com.veltera.debugger.commands.RawTextCommand;
import com.veltera.debugger.commands.SuspendCommand;
import com.veltera.debugger.commands.ClearBreakpointCommand;
import com.veltera.debugger.commands.ClearMonitorCommand;
import com.veltera.debugger.commands.DebugCommand;
import com.veltera.debugger.commands.DirectoryCommand;
import com.veltera.debugger.commands.DisplayCommand;
import com.veltera.debugger.commands.EnvCommand;
import com.veltera.debugger.commands.FindBackwardsCommand;
import com.veltera.debugger.commands.FindForwardsCommand;
import com.veltera.debugger.commands.FindFromTopCommand;
import com.veltera.debugger.commands.HelpCommand;
import com.veltera.debugger.commands.JumpCommand;
import com.veltera.debugger.commands.LengthCommand;
import com.veltera.debugger.commands.LetCommand;
import com.veltera.debugger.commands.ListCommand;
import com.veltera.debugger.commands.LoadCommand;
import com.veltera.debugger.commands.MethodBreakpointCommand;
import com.veltera.debugger.commands.OffsetCommand;
import com.veltera.debugger.commands.ProgramBreakpointCommand;
import com.veltera.debugger.commands.RestartCommand;
import com.veltera.debugger.commands.RunCommand;
import com.veltera.debugger.commands.SaveCommand;
import com.veltera.debugger.commands.SetBreakpointCommand;
import com.veltera.debugger.commands.SetMonitorCommand;
import com.veltera.debugger.commands.ShowLineCommand;
import com.veltera.debugger.commands.StepToCommand;
import com.veltera.debugger.commands.TraceOnCommand;
import com.veltera.interfaces.debugger.IBreakpoint;
import com.veltera.interfaces.debugger.IDebugCommand;
import com.veltera.interfaces.debugger.IDebugResponse;
import com.veltera.interfaces.debugger.IDebugTM;
import com.veltera.interfaces.debugger.IDebuggerInvoker;
import com.veltera.interfaces.debugger.IFileLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Turns the lines typed at the debugger's prompt into commands and hands them to the debugger of
 * the program; a line it cannot read answers with the error, as a command does. Connected to a
 * program debugged in another process (invokeRemote), it sends them there (WPmanager).
 */
public class DebuggerInvoker implements IDebuggerInvoker {

	private final Debugger debugger;
	/** The last break command read was given -d: its breakpoint is set disabled. */
	private boolean disabled;
	/** Breakpoints and monitors set from the window start enabled or not. */
	private static boolean defaultBreakpointEnabled = true;
	private static boolean defaultMonitorEnabled = true;
	private DebugResponse last;
	/** The connection to the program debugged in another process, null none. */
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private final WPmanager wp = new WPmanagerImpl();
	private String remoteHost;
	private int remotePort;
	private String remoteProgram;
	private String remoteSource;
	private String remoteEncoding;
	/** A command sent waits for its answer. */
	private volatile boolean running;

	/** The debugger of a program of this process; null: of a program in another (invokeRemote). */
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
		boolean off = disabled;
		DebugResponse r = processCommand(command);
		if (off && !r.isErrorCode() && r.getBreakpoints() != null) {
			BreakpointCommand c = (BreakpointCommand) command;
			for (IBreakpoint x : r.getBreakpoints())
				if (c.getParagraph() != null ? c.getParagraph().equalsIgnoreCase(x.getParagraph())
						: x.getParagraph() == null && x.getLine() == c.getLineNumber())
					((Breakpoint) x).setEnabled(false);
		}
		return r;
	}

	public DebugResponse processCommand(IDebugCommand command) {
		if (debugger != null && socket == null)
			return last = debugger.processCommand((DebugCommand) command);
		return last = send((DebugCommand) command);
	}

	/** Sends a command to the program debugged in another process and reads its answer. */
	private synchronized DebugResponse send(DebugCommand c) {
		if (socket == null)
			return new DebugResponse(c.getId(), new DebuggerException(DebuggerConstants.NOT_STARTED));
		running = true;
		try {
			wp.writeMessage(c, out);
			return wp.readResponse(in);
		} catch (Exception e) {
			exitDebug();
			return new DebugResponse(c.getId(), new DebuggerException(DebuggerConstants.CONNECTION_CLOSED,
					remoteHost + ":" + remotePort));
		} finally {
			running = false;
		}
	}

	public IDebugResponse processCommand(int commandset, IDebugTM tm) throws Exception {
		return processCommand(parseCommand(commandset, tm));
	}

	public IDebugCommand parseCommand(int commandset, IDebugTM tm) throws Exception {
		return parse((DebugTM) tm);
	}

	/** The breakpoints set from the window start enabled or disabled. */
	public static void setDefaultBreakpointEnabledState(boolean enabled) {
		defaultBreakpointEnabled = enabled;
	}

	public static void setDefaultMonitorEnabledState(boolean enabled) {
		defaultMonitorEnabled = enabled;
	}

	public static boolean getDefaultBreakpointEnabledState() {
		return defaultBreakpointEnabled;
	}

	public static boolean getDefaultMonitorEnabledState() {
		return defaultMonitorEnabled;
	}

	/** The text of a source line (1 the first) of the file, "" past its end. */
	public String showLine(int line, String filename) {
		return showLine(line, filename, 0);
	}

	public String showLine(int line, String absoluteFileName, int initialCols) {
		try {
			String[] l = ((FileLoader) getFileLoader()).getLines(absoluteFileName, true);
			String t = line >= 1 && line <= l.length ? l[line - 1] : "";
			return t.length() > initialCols ? t.substring(initialCols) : "";
		} catch (java.io.IOException e) {
			return "";
		}
	}

	public IDebugResponse getResponse() {
		return last;
	}

	public IDebugResponse exit() {
		return processCommand("quit");
	}

	/** Runs the program in this process (the debugger's run command); 0 when it started. */
	public int launchVelteRaProgram(String[] argULs) {
		return processCommand(new RunCommand(argULs)).isErrorCode() ? 1 : 0;
	}

	/**
	 * Connects to the listener of a program debugged in another process (timeout in milliseconds,
	 * 0 none): the answer, once the program is there, names it; pw gets what the connection says.
	 */
	public IDebugResponse invokeRemote(String host, int port, int timeout, boolean isActiveDebugger, PrintStream pw) {
		exitDebug();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), timeout);
			synchronized (this) {
				socket = s;
				in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
				remoteHost = host;
				remotePort = port;
			}
		} catch (IOException | IllegalArgumentException e) {
			DebugResponse r = new DebugResponse(ConnectCommand.ID,
					new DebuggerException(DebuggerConstants.CONNECTION_REFUSED, host + ":" + port));
			if (pw != null)
				pw.println(r.getMessage());
			return r;
		}
		DebugResponse r = processCommand(new ConnectCommand());
		if (!r.isErrorCode()) {
			remoteProgram = r.getLastProgram();
			remoteSource = r.getLastFile();
			remoteEncoding = r.getVarValue();
		}
		if (pw != null)
			pw.println(r.getMessage());
		return r;
	}

	/** A line for the console input (ACCEPT) of the program debugged in another process. */
	public void putInput(String line) {
		if (socket != null)
			wp.writeMessage(new RawTextCommand(line), out);
	}

	/** Stops the program debugged in another process at its next statement. */
	public void suspend() {
		if (socket != null && running)
			wp.writeMessage(new SuspendCommand(), out);
		else if (socket != null)
			processCommand(new SuspendCommand());
	}

	/** Ends the connection to the program debugged in another process, which runs on. */
	public void exitDebug() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	public boolean isRemoteDebug() {
		return socket != null;
	}

	/** The text of a source or copy member of the program debugged in another process; null none. */
	public String getRemoteFileContents(String filename) {
		Vector<DebugCommand> l = new Vector<DebugCommand>();
		l.add(new GetFileCommand());
		l.add(new RawTextCommand(filename));
		DebugResponse r = send(new CompositeCommand(l));
		return r.isErrorCode() ? null : r.getMessage();
	}

	/** The encoding of the source files where the program debugged in another process runs. */
	public String getRemoteEncoding() {
		return remoteEncoding;
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public int getRemotePort() {
		return remotePort;
	}

	/** The program debugged in another process, as the connection named it. */
	public String getRemoteProgram() {
		return remoteProgram;
	}

	/** Its source file, as it was compiled. */
	public String getRemoteSource() {
		return remoteSource;
	}

	public boolean isRunning() {
		return last != null && !last.isFinished() && last.getLine() > 0;
	}

	public boolean isAlive() {
		return debugger != null || socket != null;
	}

	/** Source files are read where the program runs: here, or through the connection. */
	public IFileLoader getFileLoader() {
		return debugger != null && socket == null ? new FileLoader(debugger) : new FileLoader(this);
	}

	public String getRealPath(String path) {
		return debugger != null && socket == null ? debugger.findSource(path).getAbsolutePath() : path;
	}

	public void setCheckFileOfBreakpoints(boolean checkFileOfBreakpoints) {
	}

	/** The command the line names, with its arguments; null for an empty line. */
	public DebugCommand parseCommand(String commandLine) throws DebuggerException {
		return parse(new DebugTM(commandLine));
	}

	private DebugCommand parse(DebugTM tm) throws DebuggerException {
		disabled = false;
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
			String t, cls = null;
			while ((t = tm.getToken()) != null && t.startsWith("-")) {
				if (t.equalsIgnoreCase("-x"))
					hex = true;
				else if (t.equalsIgnoreCase("-c"))
					cls = module(tm, DisplayCommand.USAGE);
				else if (t.equalsIgnoreCase("-full"))
					full = true;
				else if (t.equalsIgnoreCase("-tree"))
					tree = true;
				else if (t.equalsIgnoreCase("-env"))
					return new DisplayCommand(required(tm, DisplayCommand.USAGE), full);
				else if (t.equalsIgnoreCase("-classinfo"))
					return new DisplayCommand(true);
				else
					throw syntax(DisplayCommand.USAGE);
			}
			if (t == null)
				throw syntax(DisplayCommand.USAGE);
			tm.ungetToken();
			VarName name = varName(tm, DisplayCommand.USAGE);
			if (property(tm))
				return new DisplayCommand(name, cls, required(tm, DisplayCommand.USAGE), full);
			return new DisplayCommand(name, cls, hex, full, tree);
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
			String cls = null;
			for (; t.equalsIgnoreCase("-x") || t.equalsIgnoreCase("-c"); t = required(tm, LetCommand.USAGE))
				if (t.equalsIgnoreCase("-x"))
					hex = true;
				else
					cls = module(tm, LetCommand.USAGE);
			tm.ungetToken();
			VarName name = varName(tm, LetCommand.USAGE);
			String prop = property(tm) ? required(tm, LetCommand.USAGE) : null;
			if (!"=".equals(tm.getToken()))
				throw syntax(LetCommand.USAGE);
			return prop != null ? new LetCommand(name, cls, prop, tm.getRest()) : new LetCommand(name, cls, hex, tm.getRest());
		}
		case DebuggerConstants.RESTART_COMMAND: {
			List<String> args = new ArrayList<String>();
			String t;
			while ((t = tm.getToken()) != null)
				args.add(t);
			return new RestartCommand(args.isEmpty() ? null : args.toArray(new String[args.size()]));
		}
		case DebuggerConstants.SET_MONITOR_COMMAND: {
			boolean enabled = defaultMonitorEnabled, hex = false;
			String t = required(tm, SetMonitorCommand.USAGE), cls = null;
			for (; t.equalsIgnoreCase("-d") || t.equalsIgnoreCase("-e") || t.equalsIgnoreCase("-c") || t.equalsIgnoreCase("-x"); t = required(tm, SetMonitorCommand.USAGE))
				if (t.equalsIgnoreCase("-c"))
					cls = module(tm, SetMonitorCommand.USAGE);
				else if (t.equalsIgnoreCase("-x"))
					hex = true;
				else
					enabled = t.equalsIgnoreCase("-e");
			SetMonitorCommand c;
			if (t.equalsIgnoreCase("-env")) {
				c = new SetMonitorCommand(null, required(tm, SetMonitorCommand.USAGE), enabled);
			} else {
				tm.ungetToken();
				c = new SetMonitorCommand(varName(tm, SetMonitorCommand.USAGE), cls,
						property(tm) ? required(tm, SetMonitorCommand.USAGE) : null, hex, enabled);
			}
			if ((t = tm.getToken()) != null) {
				String rel = t.equalsIgnoreCase("when") ? required(tm, SetMonitorCommand.USAGE) : null;
				if (rel != null && rel.equals("<") && ">".equals(tm.getToken()))
					rel = "<>";
				else if (rel != null && rel.equals("<"))
					tm.ungetToken();
				int type = rel == null ? -1 : java.util.Arrays.asList(Condition.conditionStrings).indexOf(rel.toLowerCase());
				if (type < 0)
					throw syntax(SetMonitorCommand.USAGE);
				String value = tm.getRest();
				if (type != Condition.ALWAYS && value.length() == 0)
					throw syntax(SetMonitorCommand.USAGE);
				c.setCondition(type == Condition.ALWAYS ? null : new Condition(type, value));
			}
			return c;
		}
		case DebuggerConstants.CLEAR_MONITOR_COMMAND: {
			String t = required(tm, ClearMonitorCommand.USAGE);
			if (t.equalsIgnoreCase("-a"))
				return new ClearMonitorCommand(true);
			if (t.equalsIgnoreCase("-env"))
				return new ClearMonitorCommand(single(tm, ClearMonitorCommand.USAGE));
			String cls = null;
			if (t.equalsIgnoreCase("-c"))
				cls = module(tm, ClearMonitorCommand.USAGE);
			else
				tm.ungetToken();
			return new ClearMonitorCommand(varName(tm, ClearMonitorCommand.USAGE), cls,
					property(tm) ? required(tm, ClearMonitorCommand.USAGE) : null);
		}
		case DebuggerConstants.OFFSET_COMMAND:
			return new OffsetCommand(varName(tm, OffsetCommand.USAGE), null);
		case DebuggerConstants.LENGTH_COMMAND:
			return new LengthCommand(varName(tm, LengthCommand.USAGE));
		case DebuggerConstants.ENV_COMMAND: {
			String t = required(tm, EnvCommand.USAGE);
			boolean full = t.equalsIgnoreCase("-full");
			return new EnvCommand(full ? single(tm, EnvCommand.USAGE) : t, full);
		}
		case DebuggerConstants.DIRECTORY_COMMAND:
			return new DirectoryCommand(tm.getToken());
		case DebuggerConstants.LOAD_COMMAND:
			return new LoadCommand(tm.getToken());
		case DebuggerConstants.SAVE_COMMAND:
			return new SaveCommand(tm.getToken());
		case DebuggerConstants.HELP_COMMAND:
			return new HelpCommand(tm.getToken());
		case DebuggerConstants.FIND_FORWARDS_COMMAND:
			return new FindForwardsCommand(text(tm, FindForwardsCommand.USAGE));
		case DebuggerConstants.FIND_BACKWARDS_COMMAND:
			return new FindBackwardsCommand(text(tm, FindBackwardsCommand.USAGE));
		case DebuggerConstants.FIND_FROM_TOP_COMMAND:
			return new FindFromTopCommand(text(tm, FindFromTopCommand.USAGE));
		case DebuggerConstants.SHOW_LINE_COMMAND:
			return new ShowLineCommand(number(tm, ShowLineCommand.USAGE));
		case DebuggerConstants.STEP_TO_COMMAND:
			return new StepToCommand(number(tm, StepToCommand.USAGE));
		case DebuggerConstants.JUMP_COMMAND: {
			String where = required(tm, JumpCommand.USAGE);
			try {
				return new JumpCommand(Integer.parseInt(where), tm.getToken());
			} catch (NumberFormatException e) {
				return new JumpCommand(where);
			}
		}
		case DebuggerConstants.TRACE_ON_COMMAND: {
			int level = number(tm, TraceOnCommand.USAGE);
			return new TraceOnCommand(level, tm.getToken());
		}
		case DebuggerConstants.START_AUTOSTEP_COMMAND: {
			String t = tm.getToken();
			if (t == null)
				return new AutoOnCommand();
			if (t.equalsIgnoreCase("-get"))
				return AutoOnCommand.Get();
			boolean set = t.equalsIgnoreCase("-set");
			if (set)
				t = required(tm, AutoOnCommand.USAGE);
			try {
				double d = Double.parseDouble(t);
				return set ? AutoOnCommand.Set(d) : new AutoOnCommand(d);
			} catch (NumberFormatException e) {
				throw syntax(AutoOnCommand.USAGE);
			}
		}
		case DebuggerConstants.LIST_COMMAND: {
			String t = tm.getToken();
			if (t == null)
				return new ListCommand();
			if (t.equalsIgnoreCase("-f"))
				return ListCommand.FileList();
			if (t.equalsIgnoreCase("-get"))
				return ListCommand.Get();
			if (t.equalsIgnoreCase("-set"))
				return ListCommand.Set(number(tm, ListCommand.USAGE));
			// list - and list +: the lines before and after those listed last
			if (t.equals("-"))
				return new ListCommand(-2);
			if (t.equals("+"))
				return new ListCommand(-3);
			tm.ungetToken();
			// list from,to or list from length (the list dialog's)
			int from = number(tm, ListCommand.USAGE);
			String t2 = tm.getAllToken();
			if (t2 == null)
				return new ListCommand(from);
			if (t2.equals(","))
				return new ListCommand(from, number(tm, ListCommand.USAGE));
			tm.ungetAllToken();
			return new ListCommand(from, from + number(tm, ListCommand.USAGE) - 1);
		}
		case DebuggerConstants.SET_PROGRAM_BREAKPOINT_COMMAND:
		case DebuggerConstants.SET_METHOD_BREAKPOINT_COMMAND: {
			String usage = id == DebuggerConstants.SET_METHOD_BREAKPOINT_COMMAND ? MethodBreakpointCommand.USAGE
					: ProgramBreakpointCommand.USAGE;
			boolean enabled = defaultBreakpointEnabled;
			String name = required(tm, usage);
			if (name.equalsIgnoreCase("-d")) {
				enabled = false;
				name = required(tm, usage);
			}
			Expression cond = null;
			String t = tm.getToken();
			if (t != null) {
				if (!t.equalsIgnoreCase("when"))
					throw syntax(usage);
				try {
					cond = new Expression(tm, true, false, false);
				} catch (DebuggerException e) {
					throw syntax(usage);
				}
			}
			return id == DebuggerConstants.SET_METHOD_BREAKPOINT_COMMAND
					? new MethodBreakpointCommand(name, enabled, cond)
					: new ProgramBreakpointCommand(name, enabled, cond);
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
		if (!clear && where.equalsIgnoreCase("-d")) {
			where = required(tm, usage);
			disabled = true;
		} else if (!clear) {
			disabled = !defaultBreakpointEnabled;
		}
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

	/** -c class-name[:>method-name]: the program (or class) whose item is meant. */
	private static String module(DebugTM tm, String usage) throws DebuggerException {
		String m = required(tm, usage);
		com.veltera.interfaces.debugger.IDebugTMMarker mark = tm.setMarker();
		if (":".equals(tm.getToken()) && ">".equals(tm.getToken()))
			return m + ":>" + required(tm, usage);
		tm.rewindToMarker(mark);
		return m;
	}

	/** The item is followed by prop|property property-name: a property of its control is meant. */
	private static boolean property(DebugTM tm) {
		String t = tm.getToken();
		if (t != null && (t.equalsIgnoreCase("property") || t.equalsIgnoreCase("prop")))
			return true;
		if (t != null)
			tm.ungetToken();
		return false;
	}

	/** The one argument left on the line. */
	private static String single(DebugTM tm, String usage) throws DebuggerException {
		String t = required(tm, usage);
		if (tm.getToken() != null)
			throw syntax(usage);
		return t;
	}

	/** The rest of the line, as the text to find. */
	private static String text(DebugTM tm, String usage) throws DebuggerException {
		String t = tm.getRest();
		if (t.length() == 0)
			throw syntax(usage);
		return t;
	}

	private static int number(DebugTM tm, String usage) throws DebuggerException {
		try {
			return Integer.parseInt(required(tm, usage));
		} catch (NumberFormatException e) {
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
