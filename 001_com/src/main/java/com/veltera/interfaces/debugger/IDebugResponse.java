package com.veltera.interfaces.debugger;

import java.io.Serializable;

/**
 * Serializable result returned by every IDebuggerInvoker.processCommand overload and by exit and
 * invokeRemote. It bundles the return code, breakpoints, watches, threads, variable trees, memory
 * figures and current and previous locations.
 */
public interface IDebugResponse extends Serializable {

	public IDebugInfo getInfo();

	public boolean isJumpCommandAllowed();

	public IWatch[] getMonitors();

	public int getReturnCode();

	public int getLastCmd();

	public IBreakpoint[] getBreakpoints();

	public IThreadObject[] getThreads();

	public IThreadObject getCurrentThread();

	public int getCurThreadIdx();

	public long getTotalMemory();

	public long getFreeMemory();

	public ITree[] getTrees();

	public ITree getTree();

	public String getMessage();

	public int getLine();

	public String getLastFile();

	public int getLastFileIndex();

	public String getLastProgram();

	public long getLastProgramTimestamp();

	public String getLastClass();

	public IParagraphObject[] getParStack();

	public int getVarType();

	public String getVarName();

	public String getVarValue();

	/**
	 * The old-location getters form a line, file name, file index and program set that matches the
	 * last-location getters above.
	 */
	public int getOldLine();

	public String getOldFile();

	public int getOldFileIndex();

	public String getOldProgram();

	public boolean isErrorCode();

}
