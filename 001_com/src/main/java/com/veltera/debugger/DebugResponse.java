package com.veltera.debugger;

import com.veltera.interfaces.debugger.IBreakpoint;
import com.veltera.interfaces.debugger.IDebugInfo;
import com.veltera.interfaces.debugger.IDebugResponse;
import com.veltera.interfaces.debugger.IParagraphObject;
import com.veltera.interfaces.debugger.IThreadObject;
import com.veltera.interfaces.debugger.ITree;
import com.veltera.interfaces.debugger.IWatch;
import com.veltera.rts.RtsUtil;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * What a command answers: its message ("+ ..." information, "- ..." error), where the program
 * stands (line, file, program) and the item it displayed.
 */
public class DebugResponse implements IDebugResponse, DataExternalizable {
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

	/** An answer to be read from a stream (readExternal). */
	public DebugResponse() {
	}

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

	/**
	 * The answer as the debugged program sends it to the debugger of another process: the
	 * message, codes, position, item, breakpoints and CALL stack (the monitors stay where the
	 * program runs).
	 */
	public void writeExternal(DataOutput out) throws IOException {
		RtsUtil.writeUTFOptmz(message, out);
		out.writeInt(returnCode);
		out.writeInt(lastCmd);
		out.writeInt(line);
		RtsUtil.writeUTFOptmz(lastFile, out);
		out.writeInt(lastFileIndex);
		RtsUtil.writeUTFOptmz(lastProgram, out);
		RtsUtil.writeUTFOptmz(varName, out);
		RtsUtil.writeUTFOptmz(varValue, out);
		out.writeBoolean(finished);
		out.writeBoolean(shown);
		out.writeInt(breakpoints != null ? breakpoints.length : -1);
		for (int i = 0; breakpoints != null && i < breakpoints.length; i++)
			breakpoints[i].writeExternal(out);
		out.writeInt(parStack != null ? parStack.length : -1);
		for (int i = 0; parStack != null && i < parStack.length; i++)
			parStack[i].writeExternal(out);
	}

	public void readExternal(DataInput in) throws IOException {
		message = RtsUtil.readUTFOptmz(in);
		returnCode = in.readInt();
		lastCmd = in.readInt();
		line = in.readInt();
		lastFile = RtsUtil.readUTFOptmz(in);
		lastFileIndex = in.readInt();
		lastProgram = RtsUtil.readUTFOptmz(in);
		varName = RtsUtil.readUTFOptmz(in);
		varValue = RtsUtil.readUTFOptmz(in);
		finished = in.readBoolean();
		shown = in.readBoolean();
		int n = in.readInt();
		breakpoints = n < 0 ? null : new Breakpoint[n];
		for (int i = 0; i < n; i++)
			(breakpoints[i] = new Breakpoint()).readExternal(in);
		n = in.readInt();
		parStack = n < 0 ? null : new ParagraphObject[n];
		for (int i = 0; i < n; i++)
			(parStack[i] = new ParagraphObject()).readExternal(in);
	}
}
