package com.veltera.debugger;

import com.veltera.debugger.commands.ClearBreakpointCommand;
import com.veltera.debugger.commands.DebugCommand;
import com.veltera.debugger.commands.DisplayCommand;
import com.veltera.debugger.commands.LetCommand;
import com.veltera.debugger.commands.RunCommand;
import com.veltera.debugger.commands.SetBreakpointCommand;
import com.veltera.rts.Factory;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.zip.InflaterInputStream;

/**
 * The debugger's side in the debugged program. A program compiled with -d calls the static
 * members below: on entering and leaving a program and a paragraph, and before each statement
 * (line). When the debugger runs the program (start, then run), these calls stop it where a
 * breakpoint or a step says, and wait until the debugger lets it go on; a program that runs
 * without the debugger passes through them.
 */
public class Debugger {

	/** A data item found by name in the program the debugger stopped in. */
	public static class VelteraField {
		private final ICobolVar var;

		VelteraField(ICobolVar var) {
			this.var = var;
		}

		public ICobolVar getVar() {
			return var;
		}

		public String getName() {
			return var.getName();
		}

		public String getValue() {
			return var.toString();
		}

		/** The bytes of the item, two hexadecimal digits each. */
		public String getHexValue() {
			StringBuilder b = new StringBuilder();
			for (byte x : var.getBytes())
				b.append(String.format("%02X", x & 0xFF));
			return b.toString();
		}

		/**
		 * Sets the value as MOVE of the text does, or with hex the bytes (an alphanumeric view of
		 * the item writes them, so a numeric item reads them again).
		 */
		void setValue(String value, boolean hex) throws DebuggerException {
			if (!hex) {
				var.set(value);
				return;
			}
			if ((value.length() & 1) != 0 || value.length() / 2 > var.getLength())
				throw new DebuggerException(DebuggerConstants.HEX_VALUE_REQUIRED, value);
			byte[] b = new byte[value.length() / 2];
			try {
				for (int i = 0; i < b.length; i++)
					b[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
			} catch (NumberFormatException e) {
				throw new DebuggerException(DebuggerConstants.HEX_VALUE_REQUIRED, value);
			}
			if (var instanceof CobolVar)
				Factory.getVarAlphanum((CobolVar) var, 0, b.length, false, null, null, null, var.getName(), false, false)
						.set(b);
			else
				com.veltera.rts_n.Factory.getVarAlphanum((com.veltera.types_n.CobolVar) var, 0, b.length, false, null,
						null, null, var.getName(), false, false).set(b);
		}
	}

	/**
	 * What Pcc wrote with -d into a program ($debugInfos$): the lines that hold a statement, the
	 * paragraphs and the copy files.
	 */
	static class DebugInfo {
		String file;
		final Set<String> lines = new HashSet<String>();
		final Map<String, Integer> paragraphs = new HashMap<String, Integer>();
		final Map<Integer, String> copyFiles = new HashMap<Integer, String>();

		static DebugInfo read(Class<?> c) throws Exception {
			String b64 = (String) c.getField("$debugInfos$").get(null);
			DataInputStream in = new DataInputStream(new InflaterInputStream(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(b64))));
			DebugInfo d = new DebugInfo();
			in.readUTF();
			in.readUTF();
			for (int n = in.readInt(); n > 0; n--) {
				int line = in.readInt();
				short fileIndex = in.readShort();
				in.readInt();
				in.readBoolean();
				d.lines.add(fileIndex + ":" + line);
			}
			for (int n = in.readInt(); n > 0; n--) {
				in.readUTF();
				String label = in.readUTF();
				int line = in.readInt();
				in.readShort();
				in.readBoolean();
				in.readInt();
				in.readBoolean();
				d.paragraphs.put(label.toUpperCase(), line);
			}
			d.file = in.readUTF();
			for (int n = in.readInt(); n > 0; n--) {
				in.readUTF();
				in.readUTF();
			}
			for (int n = in.readInt(); n > 0; n--) {
				in.readUTF();
				in.readInt();
				String name = in.readUTF();
				in.readShort();
				d.copyFiles.put((int) in.readShort(), name);
			}
			return d;
		}

		String fileName(int fileIndex) {
			String f = copyFiles.get(fileIndex);
			return f != null ? f : file;
		}
	}

	/** A program of the run unit being run, with the paragraph it is in. */
	private static class Frame {
		final String file;
		final Object program;
		final String name;
		String paragraph;

		Frame(String file, Object program) {
			this.file = file;
			this.program = program;
			this.name = program.getClass().getName();
		}
	}

	private static final int STATUS_WAITING = 0;
	private static final int STATUS_RUNNING = 1;
	private static final int STATUS_SUSPENDED = 2;
	private static final int STATUS_FINISHED = 3;

	/** The debugger of this process; null when the program runs without it. */
	private static Debugger session;

	private final String programName;
	private final Class<?> programClass;
	private final DebugInfo info;
	private final Object lock = new Object();
	private final Stack<Frame> frames = new Stack<Frame>();
	private Thread programThread;
	private String[] args;
	private int status = STATUS_WAITING;
	private int stepMode = DebuggerConstants.STATUS_GO;
	private int stepDepth;
	private int suspendDepth;
	private int line;
	private String file;
	private int fileIndex;
	private String stopMessage;
	private int exitCode;
	private Throwable failure;

	private Debugger(String programName) throws Exception {
		this.programName = programName;
		try {
			programClass = Factory.loadCallClass(programName);
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
			throw new DebuggerException(DebuggerConstants.NO_SUCH_PROGRAM, programName);
		}
		if (!VelteraDebugger.class.isAssignableFrom(programClass))
			throw new Exception(
					DebuggerException.getFormattedInfoMessage(DebuggerConstants.W_DBG_INFO_NOT_FOUND, programName));
		info = DebugInfo.read(programClass);
		file = info.file;
	}

	/** Makes the debugger of this process for the program named (a class compiled with -d). */
	public static synchronized Debugger start(String programName) throws Exception {
		return session = new Debugger(programName);
	}

	public String getProgramName() {
		return programName;
	}

	/** The COBOL source file of the program, as it was compiled. */
	public String getSourceFile() {
		return info.file;
	}

	// ---- called by the compiled program ----------------------------------------------------

	/** Loaded under the debugger of another process: that debugger connects by itself. */
	public static void activeRemoteDebugging() {
	}

	private static Debugger forThisThread() {
		Debugger d = session;
		return d != null && Thread.currentThread() == d.programThread ? d : null;
	}

	public static void enterProgram(String file, Object program) {
		Debugger d = forThisThread();
		if (d != null)
			d.frames.push(new Frame(file, program));
	}

	public static void exitProgram() {
		Debugger d = forThisThread();
		if (d != null && !d.frames.isEmpty())
			d.frames.pop();
	}

	public static void enterPar(int line, String file, int fileIndex, String name, int id, Class cls,
			Object instance, Object local, String method) {
		enterParExt(line, file, fileIndex, name, id, cls, instance, local, method, false);
	}

	/** A paragraph starts: it stops here when a breakpoint is set on the paragraph. */
	public static void enterParExt(int line, String file, int fileIndex, String name, int id, Class cls,
			Object instance, Object local, String method, boolean declaratives) {
		Debugger d = forThisThread();
		if (d == null || d.frames.isEmpty())
			return;
		Frame f = d.frames.peek();
		f.paragraph = name;
		synchronized (d.lock) {
			if (BreakpointManager.checkBreakpoint(name, null, file, f.name, d)) {
				d.setPosition(line, file, fileIndex);
				d.suspend(DebuggerException.getInfoMessage(DebuggerConstants.I_HIT_PAR_BP, name));
			}
		}
	}

	public static void exitPar() {
	}

	/** A statement starts at line of the file of index fileIndex (0: the program's source). */
	public static void line(int line, int fileIndex) {
		Debugger d = forThisThread();
		if (d != null && !d.frames.isEmpty())
			d.check(line, fileIndex);
	}

	/**
	 * The main of a program compiled with -d ends here (after STOP RUN): the process ends with the
	 * exit code, as without -d. The debugger runs its program without the main.
	 */
	public static void exit(int exitCode) {
		System.exit(exitCode);
	}

	public static void unexpectedException(Throwable ex) {
		Debugger d = forThisThread();
		if (d != null)
			d.failure = ex;
	}

	/** The arguments of the program: those given to the debugger's run, else its own. */
	public static String[] getCommandLineArgs(String[] args) {
		Debugger d = session;
		return d != null && d.args != null ? d.args : args;
	}

	/** CHAIN to the program named: it runs under the debugger as the one chaining does. */
	public static void isVelteraDebugger(String program) {
	}

	// ---- stopping and going on -------------------------------------------------------------

	private void setPosition(int line, String file, int fileIndex) {
		this.line = line;
		this.file = file;
		this.fileIndex = fileIndex;
	}

	private void check(int line, int fileIndex) {
		Frame f = frames.peek();
		synchronized (lock) {
			setPosition(line, fileIndex == 0 ? f.file : info.fileName(fileIndex), fileIndex);
			String why = null;
			if (stepMode == DebuggerConstants.STATUS_STEP_INTO
					|| stepMode == DebuggerConstants.STATUS_STEP_OVER && depth() <= stepDepth) {
				why = "";
			} else if (BreakpointManager.checkTempBreakpoint(line, file, fileIndex)) {
				why = "";
			} else if (BreakpointManager.checkBreakpoint(line, file, fileIndex, f.name, this)) {
				why = DebuggerException.getInfoMessage(DebuggerConstants.I_HIT_LINE_BP, "" + line);
			} else {
				Watch[] w = BreakpointManager.checkBreakMonitors(f.name, this);
				if (w != null) {
					StringBuilder b = new StringBuilder(
							DebuggerException.getInfoMessage(DebuggerConstants.I_MON_CHANGE, null));
					for (Watch x : w)
						b.append(' ').append(x);
					why = b.toString();
				}
			}
			if (why != null)
				suspend(why);
		}
	}

	/** The depth of the Java stack: a PERFORM or a CALL makes it deeper. */
	private static int depth() {
		return Thread.currentThread().getStackTrace().length;
	}

	/** Stops the program here (under lock) until the debugger lets it go on. */
	private void suspend(String why) {
		stopMessage = why;
		suspendDepth = depth();
		stepMode = DebuggerConstants.STATUS_GO;
		status = STATUS_SUSPENDED;
		lock.notifyAll();
		while (status == STATUS_SUSPENDED) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/** Runs the program (in a thread of its own) as its main does, without ending the process. */
	private void runProgram() {
		try {
			Factory.preload();
			VelteraCall program = (VelteraCall) programClass.getDeclaredConstructor().newInstance();
			Object linkage = args;
			try {
				linkage = programClass.getMethod("_setCommandLineArgs", String[].class).invoke(program,
						(Object) args);
			} catch (NoSuchMethodException e) {
			}
			program = Factory.activeCallsPush(program, args);
			try {
				Object r = program.call(linkage instanceof Object[] ? (Object[]) linkage : args);
				exitCode = r instanceof ICobolVar ? ((ICobolVar) r).toint() : 0;
			} finally {
				Factory.activeCallsPop();
			}
		} catch (StopRunException e) {
			exitCode = e.getExitCode();
		} catch (Throwable t) {
			if (t instanceof java.lang.reflect.InvocationTargetException)
				t = t.getCause();
			failure = t;
			exitCode = 255;
		} finally {
			Factory.stopRun(exitCode);
			System.out.flush();
			synchronized (lock) {
				frames.clear();
				status = STATUS_FINISHED;
				lock.notifyAll();
			}
		}
	}

	/** Lets the program go on in that step mode (under lock) and waits until it stops or ends. */
	private void goOn(int mode) {
		stepMode = mode;
		stepDepth = suspendDepth;
		stopMessage = null;
		if (status == STATUS_WAITING) {
			programThread = new Thread(this::runProgram, programName);
			status = STATUS_RUNNING;
			programThread.start();
		} else {
			status = STATUS_RUNNING;
			lock.notifyAll();
		}
		while (status == STATUS_RUNNING) {
			try {
				lock.wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	// ---- commands --------------------------------------------------------------------------

	/** Carries out a command and answers it; a wrong argument answers with the error. */
	public DebugResponse processCommand(DebugCommand command) {
		synchronized (lock) {
			DebugResponse r;
			try {
				r = execute(command);
			} catch (DebuggerException e) {
				r = new DebugResponse(command.getId(), e);
			}
			r.setPosition(line, file, fileIndex, frames.isEmpty() ? programName : frames.peek().name);
			r.setFinished(status == STATUS_FINISHED);
			r.setBreakpoints(BreakpointManager.getBreakpoints());
			return r;
		}
	}

	private DebugResponse execute(DebugCommand command) throws DebuggerException {
		int id = command.getId();
		switch (id) {
		case DebuggerConstants.SET_BREAKPOINT_COMMAND: {
			SetBreakpointCommand c = (SetBreakpointCommand) command;
			String f = c.getFilename() != null ? c.getFilename() : info.fileName(c.getFileIndex());
			if (c.getParagraph() != null) {
				if (!info.paragraphs.containsKey(c.getParagraph().toUpperCase()))
					throw new DebuggerException(DebuggerConstants.NO_SUCH_PARAGRAPH, c.getParagraph());
				BreakpointManager.addBreakpoint(c.getParagraph(), 0, f, c.getFileIndex(), c.getProgName(), null, true);
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_PAR_BP_SET,
						c.getParagraph()));
			}
			if (!info.lines.contains(c.getFileIndex() + ":" + c.getLineNumber()))
				throw new DebuggerException(DebuggerConstants.NO_VERB_ON_LINE, "" + c.getLineNumber());
			BreakpointManager.addBreakpoint(c.getLineNumber(), f, c.getFileIndex(), c.getProgName(), true);
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_LINE_BP_SET,
					"" + c.getLineNumber()));
		}
		case DebuggerConstants.CLEAR_BREAKPOINT_COMMAND: {
			ClearBreakpointCommand c = (ClearBreakpointCommand) command;
			if (c.isClearAll()) {
				BreakpointManager.removeAllBreakpoints();
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_ALL_BP_CLEAR, null));
			}
			String f = c.getFilename() != null ? c.getFilename() : info.fileName(c.getFileIndex());
			if (c.getParagraph() != null) {
				if (BreakpointManager.removeBreakpoint(c.getParagraph(), f, c.getProgName()) == null)
					throw new DebuggerException(DebuggerConstants.PARAGRAPH_BREAKPOINT_NOT_FOUND, c.getParagraph());
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_PAR_BP_CLEAR,
						c.getParagraph()));
			}
			if (BreakpointManager.removeBreakpoint(c.getLineNumber(), f, c.getFileIndex(), c.getProgName()) == null)
				throw new DebuggerException(DebuggerConstants.LINE_BREAKPOINT_NOT_FOUND, "" + c.getLineNumber());
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_LINE_BP_CLEAR,
					"" + c.getLineNumber()));
		}
		case DebuggerConstants.RUN_COMMAND:
			if (status != STATUS_WAITING)
				throw new DebuggerException(DebuggerConstants.ALREADY_STARTED);
			args = ((RunCommand) command).getArgs();
			if (args == null)
				args = new String[0];
			goOn(DebuggerConstants.STATUS_GO);
			return stopped(id);
		case DebuggerConstants.CONTINUE_COMMAND:
		case DebuggerConstants.STEP_INTO_COMMAND:
		case DebuggerConstants.STEP_OVER_COMMAND:
			if (status == STATUS_FINISHED)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			if (status == STATUS_WAITING && args == null)
				args = new String[0];
			goOn(id == DebuggerConstants.CONTINUE_COMMAND ? DebuggerConstants.STATUS_GO
					: id == DebuggerConstants.STEP_INTO_COMMAND ? DebuggerConstants.STATUS_STEP_INTO
					: DebuggerConstants.STATUS_STEP_OVER);
			return stopped(id);
		case DebuggerConstants.DISPLAY_COMMAND: {
			DisplayCommand c = (DisplayCommand) command;
			if (c.getEnvName() != null) {
				String v = System.getenv(c.getEnvName());
				if (v == null)
					throw new DebuggerException(DebuggerConstants.UNKNOWN_ENV_VARIABLE, c.getEnvName());
				return var(id, c.getEnvName(), v);
			}
			if (c.getVarName() == null)
				throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE);
			VelteraField f = findVar(c.getVarName(), false);
			return var(id, c.getVarName().toString(), c.displayAsHex() ? f.getHexValue() : f.getValue());
		}
		case DebuggerConstants.LET_COMMAND: {
			LetCommand c = (LetCommand) command;
			if (c.getVarName() == null || c.getVarName().getName() == null)
				throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE);
			VelteraField f = findVar(c.getVarName(), false);
			f.setValue(c.getNewValue(), c.acceptAsHex());
			return var(id, c.getVarName().toString(), f.getValue());
		}
		case DebuggerConstants.QUIT_COMMAND:
		case DebuggerConstants.EXIT_COMMAND:
			return new DebugResponse(id, "");
		default:
			throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE, command.getStringId());
		}
	}

	private DebugResponse var(int id, String name, String value) {
		DebugResponse r = new DebugResponse(id, name + " = " + value);
		r.setVar(name, value);
		return r;
	}

	/** The answer of a command that ran the program: why it stopped, or how it ended. */
	private DebugResponse stopped(int id) {
		if (status == STATUS_FINISHED) {
			String m = "+ program finished, exit code " + exitCode;
			if (failure != null)
				m += " (" + failure + ")";
			return new DebugResponse(id, m);
		}
		return new DebugResponse(id, stopMessage != null && stopMessage.length() > 0 ? stopMessage
				: "+ line " + line);
	}

	/**
	 * The data item named, in the program the debugger stopped in: the qualifiers choose among
	 * items of the same name, the subscripts one occurrence.
	 */
	public VelteraField findVar(VarName name, boolean any) throws DebuggerException {
		if (frames.isEmpty() || status != STATUS_SUSPENDED)
			throw new DebuggerException(DebuggerConstants.NOT_STARTED);
		Object program = frames.peek().program;
		List<ICobolVar> found = new ArrayList<ICobolVar>();
		for (Field fld : program.getClass().getFields()) {
			if (!ICobolVar.class.isAssignableFrom(fld.getType()))
				continue;
			ICobolVar v;
			try {
				v = (ICobolVar) fld.get(java.lang.reflect.Modifier.isStatic(fld.getModifiers()) ? null : program);
			} catch (IllegalAccessException e) {
				continue;
			}
			if (v != null && name.getName().equalsIgnoreCase(v.getName()) && qualifiedBy(v, name)
					&& !found.contains(v))
				found.add(v);
		}
		if (found.isEmpty())
			throw new DebuggerException(DebuggerConstants.UNKNOWN_VARIABLE, name.getFullName());
		if (found.size() > 1 && !any)
			throw new DebuggerException(DebuggerConstants.AMBIGUOUS_IDENTIFIER, name.getFullName());
		ICobolVar v = found.get(0);
		int[] dims = v.getDimensions();
		int n = dims != null ? dims.length : 0;
		if (name.getNSubscripts() < n)
			throw new DebuggerException(DebuggerConstants.SUBSCRIPT_EXPECTED, name.toString());
		if (name.getNSubscripts() > n)
			throw new DebuggerException(DebuggerConstants.INDEX_OUT_OF_BOUNDS, name.toString());
		if (name.hasSubscript()) {
			int[] idx = new int[name.getNSubscripts()];
			for (int i = 0; i < idx.length; i++) {
				Object s = ((Expression) name.getSubscript(i)).evaluate(this, true, false);
				try {
					idx[i] = Integer.parseInt(s.toString().trim());
				} catch (NumberFormatException e) {
					throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR, s.toString());
				}
				if (idx[i] < 1 || idx[i] > dims[i])
					throw new DebuggerException(DebuggerConstants.INDEX_OUT_OF_BOUNDS, name.toString());
			}
			try {
				v = v.intIAt(idx);
			} catch (RuntimeException e) {
				throw new DebuggerException(DebuggerConstants.INDEX_OUT_OF_BOUNDS, name.toString());
			}
		}
		if (name.hasSubvalue())
			throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE, name.toString());
		return new VelteraField(v);
	}

	private static boolean qualifiedBy(ICobolVar v, VarName name) {
		ICobolVar p = v.getIParent();
		for (int i = 0; i < name.getNAncestors(); i++) {
			while (p != null && !name.getAncestor(i).equalsIgnoreCase(p.getName()))
				p = p.getIParent();
			if (p == null)
				return false;
			p = p.getIParent();
		}
		return true;
	}
}
