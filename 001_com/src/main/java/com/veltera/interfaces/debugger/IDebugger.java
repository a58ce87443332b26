/*
 * Factory for debugger objects: invokers, tokenizers, info, variable and trace commands, listings,
 * file names, variable names and parsed values. The commands it builds are IDebugCommand objects,
 * the type that IDebuggerInvoker.processCommand accepts.
 */
package com.veltera.interfaces.debugger;

public interface IDebugger {

	public static final int DEBUG_TM_NO_COMMANDS  = 0;
	public static final int DEBUG_TM_STD_COMMANDS = 1;

	public IDebuggerInvoker newDebuggerInvoker();

	public IDebugTM newDebugTM(String line, int debugCMDOption);

	public IDebugCommand newGetInfoCommand(int commandId, String file );

	/**
	 * The array and single-variable overloads take the same type and occurs-range arguments after
	 * the variable.
	 */
	public IDebugCommand newGetVariablesCommand(
			IVarName[] vars, 
			int vt,
			int expectedType,
			int occurCurrent,
			int occurStart,
			int occurEnd	);

	public IDebugCommand newGetVariablesCommand(
			IVarName var, 
			int vt,
			int expectedType,
			int occurCurrent,
			int occurStart,
			int occurEnd	);

	/**
	 * The source format is passed here as a boolean; IDebuggerExtension4 adds a String form.
	 */
	public IListing newListing(
			IFileLoader fileLoader,
			IDebugCopyFile[] copyFiles,
			IFilename filename,
			int encryptCode,
	        String charset,
			boolean sourceFormatFree) throws Exception;


	public IFilename newFilename(final String filename);

	/**
	 * Reads its input from an IDebugTM rather than from a string, unlike parseVarValue.
	 */
	public IVarName newVarName(IDebugTM tm) throws Exception;

	public IVarValue parseVarValue(String input);

	public IDebugCommand newTraceOffCommand() ;

	public IDebugCommand newTraceOnCommand(int traceLevelFlags, String file);

}
