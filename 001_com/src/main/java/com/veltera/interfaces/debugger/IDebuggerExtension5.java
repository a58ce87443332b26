/*
 * Adds factory methods for the full debugger command set, each returning an IDebugCommand:
 * breakpoints, monitors, display and let, stepping, jumping, threads, sessions and program
 * control. Many commands come as overloads that address their target by IVarName, by name string
 * or by file, and boolean overloads select a whole-set form. newCompositeCommand takes a Vector of
 * commands and returns a single IDebugCommand.
 */
package com.veltera.interfaces.debugger;

import java.util.Vector;

public interface IDebuggerExtension5 extends IDebuggerExtension4 {

	public IDebugCommand newSetRedirectStreamsCommand(boolean enable);

	/**
	 * Mind the argument order: the slot overload takes file, then line, then id, while the next
	 * one takes file, id, line and then program name.
	 */
	public IDebugCommand newClearBreakpointCommand(int slot, String file, int line, String id, String cmd) ;

	public IDebugCommand newClearBreakpointCommand(String file, String id, int line, String progName, String cmd) ;

	public IDebugCommand newClearBreakpointCommand(boolean isExtra) ;

	public IDebugCommand newClearMonitorCommand(IVarName varName, String presentValue, String file) ;

	public IDebugCommand newClearMonitorCommand(boolean all) ;
	public IDebugCommand newClearMonitorCommand(String name);
	public IDebugCommand newCompositeCommand(Vector<IDebugCommand>commands);
	public IDebugCommand newContinueCommand() ;

	public IDebugCommand newDirectoryCommand(String directory);

	/**
	 * The two-boolean form adds a separate hex flag for the present value on top of isHexadecimal.
	 */
	public IDebugCommand  newDisplayCommand(IVarName var, boolean isHexadecimal, boolean isPresentHexadecimal);

	public IDebugCommand newDisplayCommand(IVarName var, boolean isHexadecimal);
	
	public IDebugCommand newDisplayCommand(String what);

	public IDebugCommand newDisplayCommand(boolean all) ;

	public IDebugCommand newDisplayCommand(IVarName var, String filename);

	public IDebugCommand newEnvCommand(String envName) ;

	public IDebugCommand newExitCommand(boolean isRecovery);

	public IDebugCommand newGCCommand();

	public IDebugCommand newGetFileCommand(String file);

	/**
	 * Jumping and stepping to a line both take line number, file name and file index, in that
	 * order.
	 */
	public IDebugCommand newJumpCommand(int line_number, String filename, int fileindex);

	public IDebugCommand newJumpCommand(String paragraphname);

	public IDebugCommand newJumpOutParagraphCommand() ;

	public IDebugCommand newJumpOutProgramCommand();

	public IDebugCommand newLengthCommand(IVarName var);

	/**
	 * The value sits in different positions: after the hex flag in one form and before the
	 * filename in the other.
	 */
	public IDebugCommand newLetCommand(	IVarName var, boolean isHexadecimal, String value);

	public IDebugCommand newLetCommand(IVarName var, String value, 	String filename);

	public IDebugCommand newLetCommand(String name, String value) ;

	public IDebugCommand newLoadSessionCommand(String name);

	public IDebugCommand newMemoryCommand() ;
	
	public IDebugCommand newOffsetCommand(IVarName var);

	public IDebugCommand newQuitCommand();

	public IDebugCommand newRawTextCommand(String rawtext);

	public IDebugCommand newRunCommand(String[] agrs);

	public IDebugCommand newSaveSessionCommand(String filename) ;

	/**
	 * The two String-keyed overloads order their arguments differently. One puts id before line
	 * and progName after it, the other puts progName before line and id after it, so swapped
	 * Strings still compile.
	 */
	public IDebugCommand newSetBreakpointCommand(int slot, String file, int fileindex, String id, boolean debugOnce, String cmd);

	public IDebugCommand newSetBreakpointCommand(int slot, String file, int fileindex, String id, boolean debugOnce, String cmd,IExpression condition);

	public IDebugCommand newSetBreakpointCommand(String file, String id, int line, String progName, boolean debugOnce, String cmd,IExpression condition);

	public IDebugCommand newSetBreakpointCommand(String cmdFile, String progName, int line, String id, boolean breakOnce, String cmd);

	public IDebugCommand newSetBreakpointCommand(boolean isExtra) ;

	/**
	 * The first two forms differ only in their third argument, a boolean hex flag in one and a
	 * filename String in the other.
	 */
	public IDebugCommand newSetMonitorCommand(IVarName varName, String presentValue, boolean isPresentHexadecimal, ICondition condition, boolean once);

	public IDebugCommand newSetMonitorCommand(IVarName varName, String presentValue,String filename, ICondition condition, boolean once);

	public IDebugCommand newSetMonitorCommand(String file, ICondition condition, boolean once);

	public IDebugCommand newSetMonitorCommand(boolean all) ;

	/**
	 * Takes an int skip count, while the step-over and step-out factories take no arguments.
	 */
	public IDebugCommand newStepIntoCommand(int skip);

	public IDebugCommand newStepOutParagraphCommand() ;

	public IDebugCommand newStepOutProgramCommand();

	public IDebugCommand newStepOverCommand();

	public IDebugCommand newStepToCommand(int line_number, String filename, int fileindex);

	public IDebugCommand newStepToNextProgramCommand();

	public IDebugCommand newSuspendCommand();

	public IDebugCommand newThreadCommand(String threadid);

	public IDebugCommand newThreadCommand(boolean all);
	
	public IDebugCommand newSetMethodBreakpointCommand(String string, boolean b, IExpression newExpression);

	public IDebugCommand newSetProgramBreakpointCommand(String string, boolean b, IExpression newExpression);

}
