/*
 * Drives a debugger session. Command lines, tokenizer input or built IDebugCommand objects go
 * through processCommand and come back as an IDebugResponse, while parseCommand returns an
 * IDebugCommand instead of a response. It also exposes program launch, remote attachment, input
 * and suspend control, and remote-file and path lookups.
 */
package com.veltera.interfaces.debugger;

import java.io.PrintStream;

public interface IDebuggerInvoker {

	public IDebugResponse processCommand(String commandLine);

	public IDebugResponse processCommand(int commandset, IDebugTM tm) throws Exception;

	public IDebugResponse processCommand(IDebugCommand command);

	public IDebugCommand parseCommand(String commandLine) throws Exception;

	public IDebugCommand parseCommand(int commandset, IDebugTM tm) throws Exception;

	/**
	 * There are two showLine forms: one takes a line and file name, the other a line, an absolute
	 * file name and an initial column count.
	 */
	public String showLine(int line, String filename);

	public String showLine(int line, String absoluteFileName ,int initialCols);
	
	public IDebugResponse getResponse();

	public IDebugResponse exit();

	public int launchVelteRaProgram(String[] argULs);

	public IDebugResponse invokeRemote(String host, int port, int timeout, boolean isActiveDebugger, PrintStream pw);

	public void putInput(String line);

	public void suspend();

	public void exitDebug();

	public boolean isRemoteDebug();
	public String getRemoteFileContents(String filename);
	public String getRemoteHost();
	public int getRemotePort();
	public boolean isRunning();
	public boolean isAlive();
	public IFileLoader getFileLoader();
	public String getRealPath(String path);
	public void setCheckFileOfBreakpoints(boolean checkFileOfBreakpoints);

}
