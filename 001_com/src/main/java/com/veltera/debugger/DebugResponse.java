package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;
import com.veltera.interfaces.debugger.IDebugInfo;
import com.veltera.interfaces.debugger.IDebugResponse;
import com.veltera.interfaces.debugger.IParagraphObject;
import com.veltera.interfaces.debugger.IThreadObject;
import com.veltera.interfaces.debugger.ITree;
import com.veltera.interfaces.debugger.IWatch;

/**
 * What a command answers: its message ("+ ..." information, "- ..." error), where the program
 * stands (line, file, program) and the item it displayed.
 */
public class DebugResponse implements IDebugResponse {
	private static final long serialVersionUID = 1000007L;

	private String message;
	private int returnCode = DebuggerConstants.SUCCESS;
	private int lastCmd = DebuggerConstants.CMD_NULL;
	private int line;
	private String lastFile;
	private int lastFileIndex;
	private String lastProgram;
	private String varName;
	private String varValue;
	private Watch[] monitors;
	private Breakpoint[] breakpoints;
	private ParagraphObject[] parStack;
	private boolean finished;
	/** The position is a line shown (find, list, w@ ...), not where the program stopped. */
	private boolean shown;

	public DebugResponse(int lastCmd, String message) {
		this.lastCmd = lastCmd;
		this.message = message;
	}

	/** The answer of a command that failed: the exception's message and error id. */
	public DebugResponse(int lastCmd, DebuggerException e) {
		this(lastCmd, e.getMessage());
		returnCode = e.getErrorId();
	}

	void setPosition(int line, String file, int fileIndex, String program) {
		this.line = line;
		this.lastFile = file;
		this.lastFileIndex = fileIndex;
		this.lastProgram = program;
	}

	void setShown(int line, String file, int fileIndex, String program) {
		setPosition(line, file, fileIndex, program);
		shown = true;
	}

	/** The position is a line the command showed (find, w@, line ...). */
	public boolean isShown() {
		return shown;
	}

	void setVar(String name, String value) {
		this.varName = name;
		this.varValue = value;
	}

	void setMonitors(Watch[] monitors) {
		this.monitors = monitors;
	}

	void setBreakpoints(Breakpoint[] breakpoints) {
		this.breakpoints = breakpoints;
	}

	void setParStack(ParagraphObject[] parStack) {
		this.parStack = parStack;
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** The program has ended: it runs no more in this session. */
	public boolean isFinished() {
		return finished;
	}

	public IDebugInfo getInfo() {
		return null;
	}

	public boolean isJumpCommandAllowed() {
		return false;
	}

	public IWatch[] getMonitors() {
		return monitors;
	}

	public int getReturnCode() {
		return returnCode;
	}

	public int getLastCmd() {
		return lastCmd;
	}

	public IBreakpoint[] getBreakpoints() {
		return breakpoints;
	}

	public IThreadObject[] getThreads() {
		return null;
	}

	public IThreadObject getCurrentThread() {
		return null;
	}

	public int getCurThreadIdx() {
		return 0;
	}

	public long getTotalMemory() {
		return Runtime.getRuntime().totalMemory();
	}

	public long getFreeMemory() {
		return Runtime.getRuntime().freeMemory();
	}

	public ITree[] getTrees() {
		return null;
	}

	public ITree getTree() {
		return null;
	}

	public String getMessage() {
		return message;
	}

	public int getLine() {
		return line;
	}

	public String getLastFile() {
		return lastFile;
	}

	public int getLastFileIndex() {
		return lastFileIndex;
	}

	public String getLastProgram() {
		return lastProgram;
	}

	public long getLastProgramTimestamp() {
		return 0;
	}

	public String getLastClass() {
		return lastProgram;
	}

	public IParagraphObject[] getParStack() {
		return parStack;
	}

	public int getVarType() {
		return 0;
	}

	public String getVarName() {
		return varName;
	}

	public String getVarValue() {
		return varValue;
	}

	public int getOldLine() {
		return 0;
	}

	public String getOldFile() {
		return null;
	}

	public int getOldFileIndex() {
		return 0;
	}

	public String getOldProgram() {
		return null;
	}

	public boolean isErrorCode() {
		return returnCode != DebuggerConstants.SUCCESS;
	}
}
