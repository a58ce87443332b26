package com.veltera.debugger;

import com.veltera.debugger.commands.AutoOnCommand;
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
import com.veltera.gui.server.BaseGUIControl;
import com.veltera.gui.server.NullWindow;
import com.veltera.gui.server.ScrFactory;
import com.veltera.interfaces.debugger.IExpression;
import com.veltera.rts.Config;
import com.veltera.rts.Factory;
import com.veltera.rts.GotoException;
import com.veltera.rts.ICobolVar;
import com.veltera.rts.StopRunException;
import com.veltera.rts.VelteraCall;
import com.veltera.types.CobolVar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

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
		 * the item's bytes writes them, so a numeric item reads them again).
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
			view(var, 0, b.length).set(b);
		}
	}

	/** A program of the run unit being run, with the paragraph and the line it is at. */
	private static class Frame {
		final String file;
		final Object program;
		final String name;
		final DebugResponse.DebugInfo info;
		String paragraph;
		int line;
		String lineFile;
		int fileIndex;
		/** The paragraphs entered and not left, each {name, depth}: the last is the one it is in. */
		final Stack<Object[]> pars = new Stack<Object[]>();

		Frame(String file, Object program, DebugResponse.DebugInfo info) {
			this.file = file;
			this.program = program;
			this.name = program.getClass().getName();
			this.info = info;
			this.lineFile = file;
		}

		/** Leaves the paragraphs run at depth or deeper (ended, or left by GO TO or EXIT PARAGRAPH). */
		void leave(int depth) {
			while (!pars.isEmpty() && (Integer) pars.peek()[1] >= depth)
				pars.pop();
			paragraph = pars.isEmpty() ? null : (String) pars.peek()[0];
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
	private final DebugResponse.DebugInfo info;
	/** The debugging information of each program loaded, by class name. */
	private final Map<String, DebugResponse.DebugInfo> infos = new HashMap<String, DebugResponse.DebugInfo>();
	private final Object lock = new Object();
	private final Stack<Frame> frames = new Stack<Frame>();
	private Thread programThread;
	private String[] args;
	private int status = STATUS_WAITING;
	private int stepMode = DebuggerConstants.STATUS_GO;
	private int stepDepth;
	private int stepFrames;
	/** Why the program stops at its next statement: a program breakpoint (b0) was hit. */
	private String programStop;
	/** jump: the number of the paragraph the program goes to when it goes on, 0 none. */
	private int jumpPar;
	/** jump: the case (a line's index) where that paragraph goes on, -1 its first statement. */
	private int jumpLine = -1;
	/** Monitors set before their program ran, found by name at the next statement. */
	private boolean unboundMonitors;
	private int suspendDepth;
	private int line;
	private String file;
	private int fileIndex;
	private String stopMessage;
	private int exitCode;
	private Throwable failure;
	/** The program of the CALL stack that up and down chose: 0 the one stopped in. */
	private int frameSel;
	/** restart: the program run now ends at its next statement. */
	private boolean aborting;
	private int traceLevel;
	private java.io.PrintStream trace;
	private String findText;
	private int findLine;
	private int findDirection;
	private int listLine = 1;
	private int listSize = 10;
	private double autoDelay = 1;
	private boolean autoStep;
	/** The debugger of another process (DebugListener) debugs this program run by its own thread. */
	private boolean remote;
	/** The thread the program runs in, as the window lists it. */
	private ThreadObject thread;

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
		info = DebugResponse.DebugInfo.read(programClass);
		infos.put(programClass.getName(), info);
		file = info.getSourcefile();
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
		return info.getSourcefile();
	}

	/** The debugging information of the program debugged (the main one). */
	public DebugResponse.DebugInfo getDebugInfo() {
		return info;
	}

	/** autostep (ston) is on: the window steps by itself every getAutoStepDelay() seconds. */
	public boolean isAutoStep() {
		return autoStep;
	}

	public double getAutoStepDelay() {
		return autoDelay;
	}

	/**
	 * The file of a source or copy member named: as given, in the folders of the code prefix, or
	 * beside the class of the program.
	 */
	public File findSource(String name) {
		File f = new File(name);
		if (f.exists())
			return f;
		String prefix = Config.getValue(".code_prefix", null);
		if (prefix != null)
			for (String d : prefix.split(File.pathSeparator))
				if (new File(d, name).exists())
					return new File(d, name);
		try {
			File dir = new File(programClass.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (new File(dir, name).exists())
				return new File(dir, name);
		} catch (Exception e) {
		}
		return f;
	}

	/** The debugging information of a program class, null for a class compiled without -d. */
	private DebugResponse.DebugInfo infoOf(Class<?> c) {
		DebugResponse.DebugInfo d = infos.get(c.getName());
		if (d == null && VelteraDebugger.class.isAssignableFrom(c)) {
			try {
				infos.put(c.getName(), d = DebugResponse.DebugInfo.read(c));
			} catch (Exception e) {
			}
		}
		return d;
	}

	/**
	 * The program whose source or copy member is the file named: one loaded already, else the
	 * program named after the file (a CALLed program not run yet); the main program for null.
	 */
	private DebugResponse.DebugInfo infoOfFile(String name) throws DebuggerException {
		if (name == null)
			return info;
		for (DebugResponse.DebugInfo d : infos.values())
			if (d.fileIndex(name) >= 0)
				return d;
		String prog = new File(name).getName();
		if (prog.indexOf('.') > 0)
			prog = prog.substring(0, prog.indexOf('.'));
		try {
			DebugResponse.DebugInfo d = infoOf(Factory.loadCallClass(Factory.prepareCallName(prog)));
			if (d != null && d.fileIndex(name) >= 0)
				return d;
		} catch (ClassNotFoundException | NoClassDefFoundError e) {
		}
		throw new DebuggerException(DebuggerConstants.NO_SUCH_FILE, name);
	}

	// ---- called by the compiled program ----------------------------------------------------

	/**
	 * A program compiled with -d is loaded: with a debug port set, the listener for the debugger
	 * of another process opens (DebugListener), so that it can connect before the program starts.
	 */
	public static void activeRemoteDebugging() {
		DebugListener.listen(DebugListener.port(), null);
	}

	/**
	 * The debugger of another process for the program this thread runs, when a debug port is set
	 * and no program is debugged yet: made at the program's first entry, where the program waits
	 * until that debugger lets it go (run, continue, step).
	 */
	private static Debugger remote(Object program) {
		if (session != null || DebugListener.listen(DebugListener.port(), null) == null)
			return null;
		Debugger d;
		synchronized (Debugger.class) {
			if (session != null)
				return null;
			try {
				d = new Debugger(program.getClass().getName());
			} catch (Exception e) {
				return null;
			}
			d.remote = true;
			d.programThread = Thread.currentThread();
			d.thread = ThreadObject.getVelteraThreadObject(d.programThread);
			d.args = new String[0];
			session = d;
			Debugger.class.notifyAll();
		}
		synchronized (d.lock) {
			while (d.status == STATUS_WAITING) {
				try {
					d.lock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return d;
	}

	/** The debugger of this process, null none. */
	static Debugger session() {
		return session;
	}

	/** The debugger of the program run here under the debugger of another process, once it is made. */
	static Debugger waitSession() {
		synchronized (Debugger.class) {
			while (session == null) {
				try {
					Debugger.class.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
			return session;
		}
	}

	/**
	 * The debugger of another process went: the program runs on without breakpoints; once it has
	 * ended, the next program run with a debug port is debugged.
	 */
	void release() {
		synchronized (lock) {
			BreakpointManager.removeAllBreakpoints();
			stepMode = DebuggerConstants.STATUS_GO;
			if (status == STATUS_SUSPENDED || status == STATUS_WAITING && remote)
				status = STATUS_RUNNING;
			lock.notifyAll();
		}
		synchronized (Debugger.class) {
			if (remote && status == STATUS_FINISHED && session == this)
				session = null;
		}
	}

	/** Suspend while the program runs: it stops at its next statement. */
	void requestSuspend() {
		synchronized (lock) {
			if (status == STATUS_RUNNING)
				stepMode = DebuggerConstants.STATUS_STEP_INTO;
		}
	}

	private static Debugger forThisThread() {
		Debugger d = session;
		return d != null && Thread.currentThread() == d.programThread ? d : null;
	}

	public static void enterProgram(String file, Object program) {
		Debugger d = forThisThread();
		if (d == null && (d = remote(program)) == null)
			return;
		Frame f = new Frame(file, program, d.infoOf(program.getClass()));
		d.frames.push(f);
		synchronized (d.lock) {
			d.trace(1, "program " + f.name);
			String p = program.getClass().getSimpleName();
			if (BreakpointManager.checkBreakpoint(p, null, p, p, d))
				d.programStop = DebuggerException.getInfoMessage(DebuggerConstants.I_B0_SET, p);
		}
	}

	public static void exitProgram() {
		Debugger d = forThisThread();
		if (d != null && !d.frames.isEmpty()) {
			Frame f = d.frames.pop();
			if (d.remote && d.frames.isEmpty())
				d.finish(f.program);
		}
	}

	/** The program debugged from another process has ended: its RETURN-CODE is the exit code. */
	private void finish(Object program) {
		synchronized (lock) {
			try {
				exitCode = ((ICobolVar) program.getClass().getField("RETURN_CODE").get(program)).toint();
			} catch (ReflectiveOperationException | RuntimeException e) {
			}
			status = STATUS_FINISHED;
			lock.notifyAll();
		}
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
		int dp = depth();
		f.leave(dp);
		f.pars.push(new Object[] { name, dp });
		f.paragraph = name;
		synchronized (d.lock) {
			d.trace(2, "paragraph " + name);
			// the line's source: the program's own file, or the copy member it stands in
			String lineFile = fileIndex == 0 || f.info == null ? f.file : f.info.fileName(fileIndex);
			String why = null;
			if (BreakpointManager.checkBreakpoint(name, null, file, f.name, d))
				why = DebuggerException.getInfoMessage(DebuggerConstants.I_HIT_PAR_BP, name);
			else if (method != null && BreakpointManager.checkBreakpoint(method, null, method, method, d))
				why = DebuggerException.getInfoMessage(DebuggerConstants.I_M0_SET, method);
			else if (BreakpointManager.checkBreakpoint(line, lineFile, fileIndex, f.name, d))
				why = DebuggerException.getInfoMessage(DebuggerConstants.I_HIT_LINE_BP, "" + line);
			if (why == null && d.programStop != null)
				why = d.programStop;
			if (why != null) {
				d.setPosition(line, lineFile, fileIndex);
				d.suspend(why);
			}
		}
	}

	/** A paragraph ends: the program is back in the paragraph that performed it. */
	public static void exitPar() {
		Debugger d = forThisThread();
		if (d != null && !d.frames.isEmpty())
			d.frames.peek().leave(depth());
	}

	/** -dx: the case of its switch where the paragraph entered goes on (after a jump), -1 its start. */
	public static int jumpIndex() {
		Debugger d = forThisThread();
		if (d == null)
			return -1;
		int i = d.jumpLine;
		d.jumpLine = -1;
		return i;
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
		if (!frames.isEmpty()) {
			Frame f = frames.peek();
			f.line = line;
			f.lineFile = file;
			f.fileIndex = fileIndex;
		}
	}

	/** Writes a line of the trace (tron) when its level asks for it. */
	private void trace(int level, String what) {
		if (trace != null && traceLevel >= level)
			trace.println("trace: " + what);
	}

	private void check(int line, int fileIndex) {
		Frame f = frames.peek();
		synchronized (lock) {
			if (aborting)
				throw new StopRunException(0);
			setPosition(line, fileIndex == 0 ? f.file : f.info != null ? f.info.fileName(fileIndex) : f.file,
					fileIndex);
			trace(3, "line " + line + " " + file);
			String why = null;
			if (unboundMonitors) {
				unboundMonitors = false;
				Watch[] all = BreakpointManager.getMonitors(f.name, this);
				for (Watch w : all != null ? all : new Watch[0])
					unboundMonitors |= w.getField() == null && w.getVarName() != null && w.getEnvProperty() == null;
			}
			if (programStop != null) {
				why = programStop;
			} else if (stepMode == DebuggerConstants.STATUS_STEP_INTO
					|| stepMode == DebuggerConstants.STATUS_STEP_OVER && depth() <= stepDepth
					|| stepMode == DebuggerConstants.STATUS_STEP_OUT_PAR && depth() < stepDepth
					|| stepMode == DebuggerConstants.STATUS_STEP_OUT_PROG && frames.size() < stepFrames
					|| stepMode == DebuggerConstants.STATUS_STEP_TO_PROG && frames.size() != stepFrames) {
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

	/** The depth of the program's Java stack, the debugger's own calls left out: a PERFORM or a CALL makes it deeper. */
	private static int depth() {
		return StackWalker.getInstance()
				.walk(s -> s.filter(f -> !f.getClassName().equals(Debugger.class.getName())).count()).intValue();
	}

	/** Stops the program here (under lock) until the debugger lets it go on. */
	private void suspend(String why) {
		stopMessage = why;
		programStop = null;
		suspendDepth = depth();
		if (!frames.isEmpty())
			frames.peek().leave(suspendDepth + 1);
		stepFrames = frames.size();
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
		if (jumpPar > 0) {
			// -dx: the perform loop of the paragraph stopped in goes to the paragraph, as GO TO
			int p = jumpPar;
			jumpPar = 0;
			Debugger.<RuntimeException>jump(new GotoException(p));
		}
	}

	/** Throws the GotoException that the compiled paragraph declares (not this debugger's calls). */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void jump(Throwable t) throws T {
		throw (T) t;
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
				aborting = false;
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
		frameSel = 0;
		if (remote && status == STATUS_FINISHED)
			return;
		if (status == STATUS_WAITING || status == STATUS_FINISHED) {
			failure = null;
			exitCode = 0;
			programStop = null;
			// the monitors find their items again in the programs of the new run
			Watch[] all = BreakpointManager.getMonitors(this);
			for (Watch w : all != null ? all : new Watch[0])
				if (w.getEnvProperty() == null)
					w.refresh(this, null, true);
			unboundMonitors = all != null;
			status = STATUS_RUNNING;
			if (remote) {
				lock.notifyAll();
			} else {
				programThread = new Thread(this::runProgram, programName);
				thread = ThreadObject.getVelteraThreadObject(programThread);
				programThread.start();
			}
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
			Frame f = selected();
			if (r.isShown())
				;
			else if (f != null && frameSel > 0)
				r.setPosition(f.line, f.lineFile, f.fileIndex, f.name);
			else
				r.setPosition(line, file, fileIndex, f == null ? programName : f.name);
			r.setFinished(status == STATUS_FINISHED);
			r.setInfo(f != null && f.info != null ? f.info : info);
			r.setBreakpoints(BreakpointManager.getBreakpoints());
			if (thread != null) {
				ParagraphObject[] st = stack();
				thread.setParStack(st);
				if (r.getParStack() == null)
					r.setParStack(st);
				r.setThreads(new ThreadObject[] { thread }, 0);
			}
			if (r.getMonitors() == null && status == STATUS_SUSPENDED)
				r.setMonitors(BreakpointManager.getMonitors(f != null ? f.name : null, this));
			return r;
		}
	}

	/** The programs of the CALL stack with their paragraphs: the one stopped in last. */
	private ParagraphObject[] stack() {
		ParagraphObject[] st = new ParagraphObject[frames.size()];
		for (int i = 0; i < st.length; i++) {
			Frame f = frames.get(i);
			st[i] = new ParagraphObject(f.lineFile, f.fileIndex, f.paragraph, i == st.length - 1, f.program.getClass(),
					f.program, f.name, null, null, null, i + 1, 0, f.line, false, 0);
		}
		return st;
	}

	/** The program of the CALL stack up and down chose, null before the run. */
	private Frame selected() {
		if (frames.isEmpty())
			return null;
		return frames.get(frames.size() - 1 - Math.min(frameSel, frames.size() - 1));
	}

	private DebugResponse execute(DebugCommand command) throws DebuggerException {
		int id = command.getId();
		switch (id) {
		case DebuggerConstants.SET_BREAKPOINT_COMMAND: {
			SetBreakpointCommand c = (SetBreakpointCommand) command;
			DebugResponse.DebugInfo in = infoOfFile(c.getFilename());
			int fi = c.getFilename() != null && c.getFileIndex() == 0 ? in.fileIndex(c.getFilename()) : c.getFileIndex();
			String f = in.fileName(fi);
			if (c.getParagraph() != null) {
				if (!in.paragraphsByName.containsKey(c.getParagraph().toUpperCase()))
					throw new DebuggerException(DebuggerConstants.NO_SUCH_PARAGRAPH, c.getParagraph());
				f = in.fileName(in.paragraphsByName.get(c.getParagraph().toUpperCase()).getFileIndex());
				BreakpointManager.addBreakpoint(c.getParagraph(), 0, f, -1, c.getProgName(), null, true);
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_PAR_BP_SET,
						c.getParagraph()));
			}
			if (!in.lineKeys.contains(fi + ":" + c.getLineNumber()))
				throw new DebuggerException(DebuggerConstants.NO_VERB_ON_LINE, "" + c.getLineNumber());
			BreakpointManager.addBreakpoint(c.getLineNumber(), f, fi, c.getProgName(), true);
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_LINE_BP_SET,
					"" + c.getLineNumber()));
		}
		case DebuggerConstants.CLEAR_BREAKPOINT_COMMAND: {
			ClearBreakpointCommand c = (ClearBreakpointCommand) command;
			if (c.isClearAll()) {
				BreakpointManager.removeAllBreakpoints();
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_ALL_BP_CLEAR, null));
			}
			DebugResponse.DebugInfo in = infoOfFile(c.getFilename());
			int fi = c.getFilename() != null && c.getFileIndex() == 0 ? in.fileIndex(c.getFilename()) : c.getFileIndex();
			String f = in.fileName(fi);
			if (c.getParagraph() != null) {
				DebugParagraph pf = in.paragraphsByName.get(c.getParagraph().toUpperCase());
				if (pf != null)
					f = in.fileName(pf.getFileIndex());
				if (BreakpointManager.removeBreakpoint(c.getParagraph(), f, c.getProgName()) == null)
					throw new DebuggerException(DebuggerConstants.PARAGRAPH_BREAKPOINT_NOT_FOUND, c.getParagraph());
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_PAR_BP_CLEAR,
						c.getParagraph()));
			}
			if (BreakpointManager.removeBreakpoint(c.getLineNumber(), f, fi, c.getProgName()) == null)
				throw new DebuggerException(DebuggerConstants.LINE_BREAKPOINT_NOT_FOUND, "" + c.getLineNumber());
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_LINE_BP_CLEAR,
					"" + c.getLineNumber()));
		}
		case DebuggerConstants.RUN_COMMAND:
			if (status != STATUS_WAITING && status != STATUS_FINISHED)
				throw new DebuggerException(DebuggerConstants.ALREADY_STARTED);
			args = ((RunCommand) command).getArgs();
			if (args == null)
				args = new String[0];
			goOn(DebuggerConstants.STATUS_GO);
			return stopped(id);
		case DebuggerConstants.RESTART_COMMAND:
			if (status == STATUS_SUSPENDED) {
				aborting = true;
				status = STATUS_RUNNING;
				lock.notifyAll();
				while (status != STATUS_FINISHED) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}
				}
			}
			if (((RestartCommand) command).getArgs() != null)
				args = ((RestartCommand) command).getArgs();
			if (args == null)
				args = new String[0];
			goOn(DebuggerConstants.STATUS_GO);
			return stopped(id);
		case DebuggerConstants.CONTINUE_COMMAND:
		case DebuggerConstants.STEP_INTO_COMMAND:
		case DebuggerConstants.STEP_OVER_COMMAND:
		case DebuggerConstants.STEP_OUT_PARAGRAPH_COMMAND:
		case DebuggerConstants.STEP_OUT_PROGRAM_COMMAND:
		case DebuggerConstants.STEP_TO_NEXT_PROGRAM_COMMAND:
		case DebuggerConstants.STEP_TO_COMMAND:
			if (status == STATUS_FINISHED)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			if (status == STATUS_WAITING && args == null)
				args = new String[0];
			if (id == DebuggerConstants.STEP_TO_COMMAND) {
				Frame f = selected();
				DebugResponse.DebugInfo in = f != null && f.info != null ? f.info : info;
				int to = ((StepToCommand) command).getLine();
				int fi = f != null ? f.fileIndex : 0;
				if (!in.lineKeys.contains(fi + ":" + to))
					throw new DebuggerException(DebuggerConstants.NO_VERB_ON_LINE, "" + to);
				BreakpointManager.addTempBreakpoint(to, in.fileName(fi), fi);
			}
			goOn(id == DebuggerConstants.STEP_INTO_COMMAND ? DebuggerConstants.STATUS_STEP_INTO
					: id == DebuggerConstants.STEP_OVER_COMMAND ? DebuggerConstants.STATUS_STEP_OVER
					: id == DebuggerConstants.STEP_OUT_PARAGRAPH_COMMAND ? DebuggerConstants.STATUS_STEP_OUT_PAR
					: id == DebuggerConstants.STEP_OUT_PROGRAM_COMMAND ? DebuggerConstants.STATUS_STEP_OUT_PROG
					: id == DebuggerConstants.STEP_TO_NEXT_PROGRAM_COMMAND ? DebuggerConstants.STATUS_STEP_TO_PROG
					: DebuggerConstants.STATUS_GO);
			return stopped(id);
		case DebuggerConstants.DISPLAY_COMMAND: {
			DisplayCommand c = (DisplayCommand) command;
			if (c.getEnvName() != null)
				return var(id, c.getEnvName(), env(c.getEnvName()));
			if (c.displayClassInfo()) {
				Frame f = selected();
				DebugResponse.DebugInfo in = f != null && f.info != null ? f.info : info;
				return new DebugResponse(id, "class " + in.getClassName() + ", source " + in.getSourcefile()
						+ (in.getCopyfiles().length == 0 ? "" : ", copy " + copyNames(in)));
			}
			if (c.getVarName() == null)
				throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE);
			VelteraField f = findVar(c.getVarName(), false, c.getClassName());
			if (c.getPropertyName() != null)
				return var(id, c.getVarName() + " property " + c.getPropertyName(), control(f).getProp(c.getPropertyName()));
			DebugResponse r = var(id, c.getVarName().toString(), c.displayAsHex() ? f.getHexValue() : f.getValue());
			if (c.displayAsTree()) {
				// under a root of its name, which the quick watch hides: an elementary item is its one row
				com.veltera.debugger.tree.TreeNode n = node(f.getVar(), c.getVarName().toString(), f.getVar().getOffset());
				com.veltera.debugger.tree.TreeNode root = new com.veltera.debugger.tree.TreeNode(n.getVarName(),
						n.getVarValue(), n.getVarOffset(), n.getVarLength());
				root.addChild(n);
				r.setTree(new com.veltera.debugger.tree.Tree(root, true));
			}
			return r;
		}
		case DebuggerConstants.LET_COMMAND: {
			LetCommand c = (LetCommand) command;
			if (c.getEnvName() != null) {
				Factory.setEnv(c.getEnvName(), c.getNewValue());
				return var(id, c.getEnvName(), env(c.getEnvName()));
			}
			if (c.getVarName() == null || c.getVarName().getName() == null)
				throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE);
			VelteraField f = findVar(c.getVarName(), false, c.getClassName());
			if (c.getPropertyName() != null) {
				BaseGUIControl g = control(f);
				ScrFactory.getGUIEnviroment().modifyControl(g).setProp(c.getPropertyName(), c.getNewValue()).endModify();
				return var(id, c.getVarName() + " property " + c.getPropertyName(), g.getProp(c.getPropertyName()));
			}
			f.setValue(c.getNewValue(), c.acceptAsHex());
			return var(id, c.getVarName().toString(), f.getValue());
		}
		case DebuggerConstants.QUIT_COMMAND:
		case DebuggerConstants.EXIT_COMMAND:
			return new DebugResponse(id, "");
		default:
			return more(command);
		}
	}

	/** The commands that do not run the program. */
	private DebugResponse more(DebugCommand command) throws DebuggerException {
		int id = command.getId();
		switch (id) {
		case DebuggerConstants.SET_MONITOR_COMMAND: {
			SetMonitorCommand c = (SetMonitorCommand) command;
			if (c.getEnvName() != null) {
				BreakpointManager.addEnvMonitor(c.getEnvName(), env(c.getEnvName()), c.getCondition(), c.isEnabled());
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_ENV_MON_ADD,
						c.getEnvName()));
			}
			VelteraField f = null;
			String n = c.getVarName() + (c.getPropertyName() != null ? " property " + c.getPropertyName() : "");
			if (status == STATUS_SUSPENDED || c.getClassName() != null || c.getPropertyName() != null)
				f = findVar(c.getVarName(), false, c.getClassName());
			else if (!declared(c.getVarName().getName()))
				throw new DebuggerException(DebuggerConstants.UNKNOWN_VARIABLE, c.getVarName().getFullName());
			if (c.getPropertyName() != null) {
				// the value watched is the property of the control of the handle
				BaseGUIControl g = control(f);
				f = new VelteraField(f.getVar()) {
					public String getValue() {
						return g.getProp(c.getPropertyName());
					}
				};
			}
			Frame fr = c.getClassName() != null ? frame(c.getClassName()) : selected();
			String p = fr != null ? fr.name : programName;
			BreakpointManager.addMonitor(c.getVarName(), f, c.getClassName(), n, c.getCondition(), p, true, true);
			unboundMonitors |= f == null;
			Watch[] w = BreakpointManager.getMonitors(this);
			if (w != null)
				for (Watch x : w)
					if (n.equals(x.getPropName()) && p.equals(x.getClassname())) {
						x.setEnabled(c.isEnabled());
						x.setHexadecimal(c.isHexadecimal());
					}
			DebugResponse r = new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_MON_ADD, n));
			r.setMonitors(w);
			return r;
		}
		case DebuggerConstants.CLEAR_MONITOR_COMMAND: {
			ClearMonitorCommand c = (ClearMonitorCommand) command;
			if (c.isClearAll()) {
				BreakpointManager.removeAllMonitors();
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_ALL_MON_CLEAR, null));
			}
			if (c.getEnvName() != null) {
				if (!BreakpointManager.removeEnvMonitor(c.getEnvName()))
					throw new DebuggerException(DebuggerConstants.ENV_MONITOR_NOT_FOUND, c.getEnvName());
				return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_ENV_MON_CLEAR,
						c.getEnvName()));
			}
			String n = c.getVarName() + (c.getPropertyName() != null ? " property " + c.getPropertyName() : "");
			boolean found = c.getClassName() != null && BreakpointManager.removeMonitor(frame(c.getClassName()).name, n, null);
			for (DebugResponse.DebugInfo in : infos.values())
				found |= c.getClassName() == null && BreakpointManager.removeMonitor(in.getClassName(), n, null);
			if (!found)
				throw new DebuggerException(DebuggerConstants.MONITOR_NOT_FOUND, n);
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_MON_CLEAR, n));
		}
		case DebuggerConstants.SET_PROGRAM_BREAKPOINT_COMMAND: {
			ProgramBreakpointCommand c = (ProgramBreakpointCommand) command;
			String p = Factory.prepareCallName(c.getProgName());
			try {
				Factory.loadCallClass(p);
			} catch (ClassNotFoundException | NoClassDefFoundError e) {
				throw new DebuggerException(DebuggerConstants.NO_SUCH_PROGRAM, c.getProgName());
			}
			BreakpointManager.addBreakpoint(p, 0, p, -1, p, c.getCondition(), c.isEnabled()).setProgramBreakpoint(true);
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_B0_SET, p));
		}
		case DebuggerConstants.SET_METHOD_BREAKPOINT_COMMAND: {
			MethodBreakpointCommand c = (MethodBreakpointCommand) command;
			String m = c.getMethodName();
			BreakpointManager.addBreakpoint(m, 0, m, -1, m, c.getCondition(), c.isEnabled()).setMethodName(m);
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_M0_SET, m));
		}
		case DebuggerConstants.TRACE_ON_COMMAND: {
			TraceOnCommand c = (TraceOnCommand) command;
			if (trace != null)
				throw new DebuggerException(DebuggerConstants.TRACING_ALREADY_STARTED);
			try {
				trace = c.getLogfileName() != null
						? new java.io.PrintStream(new java.io.FileOutputStream(c.getLogfileName(), true), true)
						: System.out;
			} catch (java.io.IOException e) {
				throw new DebuggerException(DebuggerConstants.NO_SUCH_FILE, c.getLogfileName());
			}
			traceLevel = c.getTraceLevel();
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_START_TRACING, null));
		}
		case DebuggerConstants.TRACE_OFF_COMMAND:
			if (trace == null)
				throw new DebuggerException(DebuggerConstants.TRACING_NOT_STARTED);
			if (trace != System.out)
				trace.close();
			trace = null;
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_STOP_TRACING, null));
		case DebuggerConstants.START_AUTOSTEP_COMMAND: {
			AutoOnCommand c = (AutoOnCommand) command;
			if (!c.isGet())
				autoDelay = c.getDelay();
			if (!c.isGet() && !c.isSet())
				autoStep = true;
			return new DebugResponse(id, "+ autostep " + (autoStep ? "on" : "off") + ", delay " + autoDelay);
		}
		case DebuggerConstants.STOP_AUTOSTEP_COMMAND:
			autoStep = false;
			return new DebugResponse(id, "+ autostep off");
		case DebuggerConstants.CURRENT_LINE_COMMAND:
		case DebuggerConstants.FIRST_EXECUTABLE_LINE_COMMAND:
		case DebuggerConstants.LAST_LINE_COMMAND:
		case DebuggerConstants.SHOW_LINE_COMMAND: {
			Frame f = selected();
			DebugResponse.DebugInfo in = f != null && f.info != null ? f.info : info;
			int fi = f != null ? f.fileIndex : 0;
			String fn = f != null ? f.lineFile : info.getSourcefile();
			int n = id == DebuggerConstants.CURRENT_LINE_COMMAND ? (f != null ? f.line : 0)
					: id == DebuggerConstants.FIRST_EXECUTABLE_LINE_COMMAND ? in.edgeLine(fi, true)
					: id == DebuggerConstants.LAST_LINE_COMMAND ? sourceLines(fn).size()
					: ((ShowLineCommand) command).getLine();
			if (n <= 0)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			return shown(id, n, fn, fi, f);
		}
		case DebuggerConstants.FIND_FORWARDS_COMMAND:
		case DebuggerConstants.FIND_BACKWARDS_COMMAND:
		case DebuggerConstants.FIND_FROM_TOP_COMMAND:
		case DebuggerConstants.REPEAT_FIND_COMMAND: {
			Frame f = selected();
			String fn = f != null ? f.lineFile : info.getSourcefile();
			if (id != DebuggerConstants.REPEAT_FIND_COMMAND) {
				findText = id == DebuggerConstants.FIND_FORWARDS_COMMAND ? ((FindForwardsCommand) command).getText()
						: id == DebuggerConstants.FIND_BACKWARDS_COMMAND ? ((FindBackwardsCommand) command).getText()
						: ((FindFromTopCommand) command).getText();
				findDirection = id == DebuggerConstants.FIND_BACKWARDS_COMMAND ? -1 : 1;
				findLine = id == DebuggerConstants.FIND_FROM_TOP_COMMAND ? 0 : f != null ? f.line : 0;
			} else if (findText == null) {
				throw new DebuggerException(DebuggerConstants.SYNTAX_ERROR, command.getUsage());
			}
			List<String> src = sourceLines(fn);
			for (int n = findLine + findDirection; n >= 1 && n <= src.size(); n += findDirection)
				if (src.get(n - 1).toUpperCase().contains(findText.toUpperCase())) {
					findLine = n;
					return shown(id, n, fn, f != null ? f.fileIndex : 0, f);
				}
			throw new DebuggerException(DebuggerConstants.FAIL, "\"" + findText + "\" not found");
		}
		case DebuggerConstants.LIST_COMMAND: {
			ListCommand c = (ListCommand) command;
			Frame f = selected();
			String fn = c.getFileName() != null ? c.getFileName() : f != null ? f.lineFile : info.getSourcefile();
			if (c.isGet())
				return new DebugResponse(id, "+ list size " + listSize);
			if (c.isSet()) {
				listSize = c.getListSize();
				return new DebugResponse(id, "+ list size " + listSize);
			}
			if (c.isFileList()) {
				StringBuilder b = new StringBuilder();
				for (DebugResponse.DebugInfo in : infos.values()) {
					b.append(in.getSourcefile());
					for (String cf : copyNames(in))
						b.append(DebugCommand.eol).append(cf);
					b.append(DebugCommand.eol);
				}
				return new DebugResponse(id, b.toString().trim());
			}
			List<String> src = sourceLines(fn);
			int from = c.getFromLine() > 0 ? c.getFromLine() : c.getFromLine() == -2 ? Math.max(1, listLine - 2 * listSize)
					: c.getFromLine() == -3 || f == null ? listLine : Math.max(1, f.line - listSize / 2);
			int to = c.getToLine() > 0 ? c.getToLine() : from + listSize - 1;
			StringBuilder b = new StringBuilder();
			for (int n = from; n <= to && n <= src.size(); n++)
				b.append(String.format("%5d%s %s", n, f != null && n == f.line && fn.equals(f.lineFile) ? "=>" : "  ",
						src.get(n - 1))).append(DebugCommand.eol);
			listLine = Math.min(to + 1, src.size() + 1);
			return new DebugResponse(id, b.length() > 0 ? b.substring(0, b.length() - DebugCommand.eol.length()) : "");
		}
		case DebuggerConstants.MEMORY_COMMAND: {
			Runtime rt = Runtime.getRuntime();
			return new DebugResponse(id, "+ total memory " + rt.totalMemory() + ", free memory " + rt.freeMemory()
					+ ", max memory " + rt.maxMemory());
		}
		case DebuggerConstants.GC_COMMAND:
			System.gc();
			return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_GC_DONE, null));
		case DebuggerConstants.OFFSET_COMMAND:
		case DebuggerConstants.LENGTH_COMMAND: {
			VarName n = id == DebuggerConstants.OFFSET_COMMAND ? ((OffsetCommand) command).getVarName()
					: ((LengthCommand) command).getVarName();
			ICobolVar v = findVar(n, false).getVar();
			if (id == DebuggerConstants.LENGTH_COMMAND)
				return var(id, "length of " + n, "" + v.getLength());
			return var(id, "offset of " + n, "" + v.getOffset());
		}
		case DebuggerConstants.UP_COMMAND:
		case DebuggerConstants.DOWN_COMMAND: {
			if (frames.isEmpty() || status != STATUS_SUSPENDED)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			int n = frameSel + (id == DebuggerConstants.UP_COMMAND ? 1 : -1);
			if (n < 0 || n >= frames.size())
				throw new DebuggerException(DebuggerConstants.INDEX_OUT_OF_BOUNDS, "" + n);
			frameSel = n;
			Frame f = selected();
			return new DebugResponse(id, "+ program " + f.name + " line " + f.line);
		}
		case DebuggerConstants.STACK_INFO_COMMAND: {
			if (frames.isEmpty())
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			StringBuilder b = new StringBuilder();
			for (int i = frames.size() - 1; i >= 0; i--) {
				Frame f = frames.get(i);
				b.append(frames.size() - 1 - i == frameSel ? "=> " : "   ").append(f.name).append(' ')
						.append(f.paragraph).append(" line ").append(f.line).append(' ').append(f.lineFile)
						.append(DebugCommand.eol);
			}
			return new DebugResponse(id, b.toString().trim());
		}
		case DebuggerConstants.SUSPEND_COMMAND:
			// the program runs while no command is carried out: it is suspended already
			if (status != STATUS_SUSPENDED)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			return stopped(id);
		case DebuggerConstants.JUMP_COMMAND: {
			JumpCommand c = (JumpCommand) command;
			Frame f = frames.isEmpty() ? null : frames.peek();
			// a program contained in another has no information of its own: no jump there
			if (f != null && f.info == null || !(f != null ? f.info : info).isJumpCommandSupported())
				throw new DebuggerException(DebuggerConstants.JUMP_UNSUPPORTED);
			if (f == null || status != STATUS_SUSPENDED)
				throw new DebuggerException(DebuggerConstants.NOT_STARTED);
			DebugParagraph p = c.getParagraph() != null ? f.info.paragraphsByName.get(c.getParagraph().toUpperCase()) : null;
			if (c.getParagraph() != null && p == null)
				throw new DebuggerException(DebuggerConstants.NO_SUCH_PARAGRAPH, c.getParagraph());
			int at = -1;
			if (p == null) {
				// a line is reached where a paragraph starts: its own line or its first statement
				int fi = c.getFilename() != null ? f.info.fileIndex(c.getFilename()) : f.fileIndex;
				DebugLine[] ls = f.info.getLines();
				for (int i = 0; i < ls.length && p == null; i++)
					for (DebugParagraph x : f.info.getParagraphs())
						if (ls[i].getLineNumber() == x.getLineNumber() && ls[i].getFileIndex() == x.getFileIndex()
								&& (c.getLine() == x.getLineNumber() && fi == x.getFileIndex() || i + 1 < ls.length
										&& ls[i + 1].getLineNumber() == c.getLine() && ls[i + 1].getFileIndex() == fi))
							p = x;
				// -dx: a statement of a paragraph out of any block, where the paragraph goes on
				for (int i = 0; i < ls.length && p == null && f.info.jumpTargets != null; i++)
					if (f.info.jumpTargets[i] && ls[i].getLineNumber() == c.getLine() && ls[i].getFileIndex() == fi)
						for (DebugParagraph x : f.info.getParagraphs())
							if (x.getParagraphNumber() == ls[i].getParagraphId()
									&& x.isInDeclaratives() == ls[i].isInDeclaratives()) {
								p = x;
								at = i;
							}
				if (p == null && f.info.lineKeys.contains(fi + ":" + c.getLine()))
					return new DebugResponse(id, DebuggerException.getInfoMessage(DebuggerConstants.I_JUMP_INSIDE_BLOCK,
							"" + c.getLine()));
				if (p == null)
					throw new DebuggerException(DebuggerConstants.NO_VERB_ON_LINE, "" + c.getLine());
			}
			DebugParagraph from = f.paragraph != null ? f.info.paragraphsByName.get(f.paragraph.toUpperCase()) : null;
			if (from != null && from.isInDeclaratives() != p.isInDeclaratives())
				throw new DebuggerException(p.isInDeclaratives() ? DebuggerConstants.JUMP_TO_DECL
						: DebuggerConstants.JUMP_TO_NOT_DECL);
			// the program goes to the paragraph and stops at its first statement (or the one jumped to)
			jumpPar = p.getParagraphNumber();
			jumpLine = at;
			goOn(DebuggerConstants.STATUS_STEP_INTO);
			return stopped(id);
		}
		case DebuggerConstants.THREAD_COMMAND:
			return new DebugResponse(id, "+ thread " + (programThread != null ? programThread.getName() : programName)
					+ (status == STATUS_SUSPENDED ? " suspended" : status == STATUS_FINISHED ? " finished" : ""));
		case DebuggerConstants.ENV_COMMAND: {
			EnvCommand c = (EnvCommand) command;
			return var(id, c.getEnvName(), env(c.getEnvName()));
		}
		case DebuggerConstants.DIRECTORY_COMMAND: {
			DirectoryCommand c = (DirectoryCommand) command;
			String prefix = Config.getValue(".code_prefix", null);
			if (c.getDirectory() != null) {
				prefix = c.getDirectory() + (prefix != null ? File.pathSeparator + prefix : "");
				Config.setProperty(".code_prefix", prefix);
			}
			return new DebugResponse(id, "+ path " + (prefix != null ? prefix : ""));
		}
		case DebuggerConstants.SAVE_COMMAND: {
			String fn = ((SaveCommand) command).getFilename();
			if (fn == null)
				fn = programName + ".session";
			SessionProperties p = new SessionProperties();
			for (Breakpoint b : BreakpointManager.getBreakpoints())
				p.storeBreakpoint(b);
			Watch[] w = BreakpointManager.getMonitors(this);
			if (w != null)
				for (Watch x : w)
					p.storeMonitor(x);
			try (java.io.OutputStream out = new java.io.FileOutputStream(fn)) {
				p.store(out, programName);
			} catch (java.io.IOException e) {
				throw new DebuggerException(DebuggerConstants.NO_SUCH_FILE, fn);
			}
			return new DebugResponse(id, "+ session saved in " + fn);
		}
		case DebuggerConstants.LOAD_COMMAND: {
			String fn = ((LoadCommand) command).getFilename();
			if (fn == null)
				fn = programName + ".session";
			SessionProperties p = new SessionProperties();
			try (java.io.InputStream in = new java.io.FileInputStream(fn)) {
				p.load(in);
			} catch (java.io.IOException e) {
				throw new DebuggerException(DebuggerConstants.NO_SUCH_FILE, fn);
			}
			StringBuilder b = new StringBuilder("+ session read from " + fn);
			List<String> keys = new ArrayList<String>();
			for (java.util.Enumeration<?> e = p.breakpointKeys(); e.hasMoreElements();)
				keys.add((String) e.nextElement());
			for (java.util.Enumeration<?> e = p.monitorKeys(); e.hasMoreElements();)
				keys.add((String) e.nextElement());
			java.util.Collections.sort(keys);
			DebuggerInvoker inv = new DebuggerInvoker(this);
			for (String k : keys)
				b.append(DebugCommand.eol).append(inv.processCommand(p.getProperty(k)).getMessage());
			return new DebugResponse(id, b.toString());
		}
		case DebuggerConstants.HELP_COMMAND: {
			Map<String, String> all = new java.util.TreeMap<String, String>();
			String want = ((HelpCommand) command).getCommand();
			for (Class<? extends DebugCommand> k : DebuggerConstants.commandClasses.values()) {
				DebugCommand c;
				try {
					c = k.getDeclaredConstructor().newInstance();
				} catch (ReflectiveOperationException e) {
					continue;
				}
				if (c.getStringId() == null || c.getStringId().length() == 0)
					continue;
				if (want == null)
					all.put(c.getStringId(), c.getShortDescription());
				else if (want.equalsIgnoreCase(c.getStringId()))
					return new DebugResponse(id, c.getStringId() + c.getShortDescription() + DebugCommand.eol + c.getUsage());
			}
			if (want != null)
				throw new DebuggerException(DebuggerConstants.UNKNOWN_COMMAND, want);
			StringBuilder b = new StringBuilder();
			for (Map.Entry<String, String> e : all.entrySet())
				b.append(e.getKey()).append(e.getValue()).append(DebugCommand.eol);
			return new DebugResponse(id, b.toString().trim());
		}
		default:
			throw new DebuggerException(DebuggerConstants.UNSUPPORTED_FEATURE, command.getStringId());
		}
	}

	/**
	 * An item and the items it holds (each occurrence of a table); the value of each is its bytes
	 * in hexadecimal, \u0001, and its text.
	 */
	private static com.veltera.debugger.tree.TreeNode node(ICobolVar v, String name, int base) {
		VelteraField f = new VelteraField(v);
		com.veltera.debugger.tree.TreeNode n = new com.veltera.debugger.tree.TreeNode(name,
				f.getHexValue() + '\u0001' + f.getValue(), v.getOffset() - base, v.getLength());
		for (java.util.Enumeration<?> e = v.getChildren(); e != null && e.hasMoreElements();) {
			ICobolVar c = (ICobolVar) e.nextElement();
			// the children are declared in the first occurrence: moved as far as v is from it
			if (c.getIParent() != null && v.getOffset() != c.getIParent().getOffset())
				c = c.intIOffs(v.getOffset() - c.getIParent().getOffset());
			int[] d = c.getDimensions();
			if (d != null && d.length > 0 && (v.getDimensions() == null || d.length > v.getDimensions().length))
				for (int i = 1; i <= d[d.length - 1]; i++) {
					// the last subscript (c stands in v's occurrence of a table around it)
					int[] at = new int[d.length];
					java.util.Arrays.fill(at, 1);
					at[d.length - 1] = i;
					n.addChild(node(c.intIAt(at), c.getName() + "(" + i + ")", base));
				}
			else
				n.addChild(node(c, c.getName(), base));
		}
		return n;
	}

	/** A line of the source shown by a command: its text, and the view goes to it. */
	private DebugResponse shown(int id, int n, String fn, int fi, Frame f) throws DebuggerException {
		List<String> src = sourceLines(fn);
		if (n > src.size())
			throw new DebuggerException(DebuggerConstants.NO_VERB_ON_LINE, "" + n);
		DebugResponse r = new DebugResponse(id, String.format("%5d  %s", n, src.get(n - 1)));
		r.setShown(n, fn, fi, f != null ? f.name : programName);
		return r;
	}

	private static List<String> copyNames(DebugResponse.DebugInfo in) {
		List<String> l = new ArrayList<String>();
		for (DebugCopyFile c : in.getCopyfiles())
			l.add(c.getCopyFileName());
		return l;
	}

	/** The lines of a source or copy member of the program. */
	private List<String> sourceLines(String name) throws DebuggerException {
		try {
			return java.nio.file.Files.readAllLines(findSource(name).toPath(), java.nio.charset.Charset.defaultCharset());
		} catch (java.io.IOException e) {
			throw new DebuggerException(DebuggerConstants.NO_SUCH_FILE, name);
		}
	}

	/** The value of an environment variable of the run unit, or of a runtime setting. */
	private static String env(String name) throws DebuggerException {
		String v = Factory.acceptFromEnv(name);
		if (v == null)
			v = Config.getValue(name, null);
		if (v == null)
			throw new DebuggerException(DebuggerConstants.UNKNOWN_ENV_VARIABLE, name);
		return v;
	}

	/** A data item of that name is declared in a program loaded (monitor before the run). */
	private boolean declared(String name) {
		for (DebugResponse.DebugInfo in : infos.values()) {
			try {
				for (Field fld : Class.forName(in.getClassName(), false, programClass.getClassLoader()).getFields()) {
					if (ICobolVar.class.isAssignableFrom(fld.getType())
							&& fld.getName().replace('_', '-').equalsIgnoreCase(name))
						return true;
				}
			} catch (ClassNotFoundException e) {
			}
		}
		return false;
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
		return findVar(name, any, null);
	}

	/**
	 * The data item named, in the program of the CALL stack that module names (-c
	 * class-name[:>method-name], the one called last of that name), null: the one stopped in.
	 */
	private VelteraField findVar(VarName name, boolean any, String module) throws DebuggerException {
		if (frames.isEmpty() || status != STATUS_SUSPENDED && Thread.currentThread() != programThread)
			throw new DebuggerException(DebuggerConstants.NOT_STARTED);
		Object program = module == null ? selected().program : frame(module).program;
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
		if (name.hasSubvalue()) {
			int from = position(name.getLeftPos());
			int len = name.getSubLen() != null ? position(name.getSubLen()) : v.getLength() - from + 1;
			if (from < 1 || len < 1 || from + len - 1 > v.getLength())
				throw new DebuggerException(DebuggerConstants.INDEX_OUT_OF_BOUNDS, name.toString());
			v = view(v, from - 1, len);
		}
		return new VelteraField(v);
	}

	/**
	 * An alphanumeric view of len bytes of the item from its byte from (0 its first): over the item's
	 * memory, where the item's offset counts, and no child of the item.
	 */
	private static ICobolVar view(ICobolVar v, int from, int len) {
		return v instanceof CobolVar
				? Factory.getVarAlphanum(((CobolVar) v).getMemory(), v.getOffset() + from, len, false, null, null, null,
						v.getName(), false, false)
				: com.veltera.rts_n.Factory.getVarAlphanum(((com.veltera.types_n.CobolVar) v).getMemory(),
						v.getOffset() + from, len, false, null, null, null, v.getName(), false, false);
	}

	/** The program of the CALL stack that module names (-c class-name[:>method-name]), the one called last of that name. */
	private Frame frame(String module) throws DebuggerException {
		String cls = Factory.prepareCallName(module.split(":>")[0]);
		for (int i = frames.size() - 1; i >= 0; i--)
			if (cls.equalsIgnoreCase(frames.get(i).program.getClass().getSimpleName())
					|| cls.equalsIgnoreCase(frames.get(i).name))
				return frames.get(i);
		throw new DebuggerException(DebuggerConstants.NO_SUCH_PROGRAM, module);
	}

	/** display/let item property name: the control or window of the handle the item holds. */
	private static BaseGUIControl control(VelteraField f) throws DebuggerException {
		BaseGUIControl c = ScrFactory.getGUIEnviroment().inquireControl(f.getVar());
		if (c instanceof NullWindow)
			throw new DebuggerException(DebuggerConstants.INVALID_HANDLE, f.getName());
		return c;
	}

	/** A position or length of a reference modification, as a number. */
	private int position(IExpression e) throws DebuggerException {
		Object s = ((Expression) e).evaluate(this, true, false);
		try {
			return Integer.parseInt(s.toString().trim());
		} catch (NumberFormatException x) {
			throw new DebuggerException(DebuggerConstants.EVALUATION_ERROR, s.toString());
		}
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
