/*
 * Defines a factory for debugger commands. It extends IDebuggerExtension4, and every method here
 * returns an IDebugCommand built from its arguments. Many commands have several overloads, which
 * the compiler picks by the argument types. Commands can be grouped through newCompositeCommand.
 */
package com.veltera.interfaces.debugger;

import java.util.Vector;

public interface IDebuggerExtension5 extends IDebuggerExtension4 {
    
	IDebugCommand newSetRedirectStreamsCommand(boolean enable);
    /**
     * This overload and the next take the same parameter types in a different order. The leading
     * int or String decides which one a call reaches, so swapping arguments can silently select
     * the other overload.
     */
    IDebugCommand newClearBreakpointCommand(int row, String fileName, int type, String program, String condition);
    IDebugCommand newClearBreakpointCommand(String fileName, String program, int type, String label, String condition);
    IDebugCommand newClearBreakpointCommand(boolean all);    
    IDebugCommand newClearMonitorCommand(boolean all);
    IDebugCommand newClearMonitorCommand(IVarName variable, String watchedField, String condition);
    IDebugCommand newClearMonitorCommand(String id);    
    /**
     * The Vector is raw, so the compiler does not check that its elements are commands.
     */
    IDebugCommand newCompositeCommand(Vector commands);
    IDebugCommand newContinueCommand();
    IDebugCommand newDirectoryCommand(String path);
    IDebugCommand newDisplayCommand(IVarName variable, String fieldName);
    IDebugCommand newDisplayCommand(boolean statementOnly);
    IDebugCommand newDisplayCommand(String paragraphName);
    /**
     * This differs from the next overload only by the extra asAddress flag before the hierarchical
     * flag.
     */
    IDebugCommand newDisplayCommand(IVarName variable, boolean hierachical);
    IDebugCommand newDisplayCommand(IVarName variable, boolean asAddress, boolean hierarchical);
    IDebugCommand newEnvCommand(String threadId);
    IDebugCommand newExitCommand(boolean stayOpen);    
    IDebugCommand newGCCommand();
    IDebugCommand newGetFileCommand(String destination);
    IDebugCommand newJumpCommand(String label);
    IDebugCommand newJumpCommand(int row, String fileName, int goUntil);
    IDebugCommand newJumpOutParagraphCommand();
    IDebugCommand newJumpOutProgramCommand();
    IDebugCommand newLengthCommand(IVarName variable);
    IDebugCommand newLetCommand(IVarName variable, String fieldName, String value);
    /**
     * This is the only let overload that names the variable by a String instead of an IVarName.
     */
    IDebugCommand newLetCommand(String variable, String value);
    IDebugCommand newLetCommand(IVarName variable, boolean valueAsAddress, String value);
	IDebugCommand newLoadSessionCommand(String fileName);
	IDebugCommand newMemoryCommand();
    IDebugCommand newOffsetCommand(IVarName variable);
    IDebugCommand newQuitCommand();
    IDebugCommand newRunCommand(String[] arguments);
	IDebugCommand newSaveSessionCommand(String fileName);    
    IDebugCommand newSetBreakpointCommand(String fileName, String program, int row, String label, boolean enabled, String purge);
    IDebugCommand newSetBreakpointCommand(int row, String fileName, int goUntil, String programName, boolean enabled, String marker);
    IDebugCommand newSetBreakpointCommand(boolean all);
    IDebugCommand newSetBreakpointCommand(String fileName, String program, int row, String label, boolean enabled, String purge, IExpression condition);
    IDebugCommand newSetBreakpointCommand(int row, String fileName, int goUntil, String programName, boolean enabled, String marker, IExpression condition);
    IDebugCommand newSetMonitorCommand(boolean all);
    IDebugCommand newSetMonitorCommand(IVarName variable, String watchedField, boolean hierachical, ICondition condition, boolean stoppable);
    /**
     * This matches the previous overload except that the third parameter is a String marker
     * instead of a boolean. That type alone separates the two calls.
     */
    IDebugCommand newSetMonitorCommand(IVarName variable, String watchedField, String marker, ICondition condition, boolean stoppable);
    IDebugCommand newSetMonitorCommand(String command, ICondition condition, boolean asString);
    IDebugCommand newSetMethodBreakpointCommand(String methodName, boolean isStop, IExpression conditionExpression);
    IDebugCommand newSetProgramBreakpointCommand(String programName, boolean isStop, IExpression conditionExpression);    
    IDebugCommand newStepIntoCommand(int goUntil);    
    IDebugCommand newStepOutParagraphCommand();
    IDebugCommand newStepOutProgramCommand();
    IDebugCommand newStepOverCommand();
    IDebugCommand newStepToCommand(int row, String fileName, int goUntil);
    IDebugCommand newStepToNextProgramCommand();
    IDebugCommand newSuspendCommand();    
    IDebugCommand newThreadCommand(boolean statementOnly);
    IDebugCommand newThreadCommand(String threadId);

}
