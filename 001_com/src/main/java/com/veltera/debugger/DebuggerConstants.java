/*
 * Collects the numeric and string codes the debugger shares: session and thread states, command
 * ids, response kinds, debugger errors, events, load errors, info and warning codes, and a
 * read-only table that maps each command id to the class implementing it. The groups number
 * themselves independently, so a value such as 1 means GLOBAL_STATUS_SUSPENDED, STATUS_STEP_INTO,
 * CONTINUE_COMMAND, NORMAL_RESPONSE, FAIL or I_MON_CHANGE depending on which group the caller
 * takes it from. DebuggerException keys its error, info and warning message tables on codes
 * declared here. The command table is filled once in the static initializer and is read-only
 * afterwards.
 */
package com.veltera.debugger;

import com.veltera.debugger.commands.AutoOffCommand;
import com.veltera.debugger.commands.AutoOnCommand;
import com.veltera.debugger.commands.ClearBreakpointCommand;
import com.veltera.debugger.commands.ClearMonitorCommand;
import com.veltera.debugger.commands.CompositeCommand;
import com.veltera.debugger.commands.ContinueCommand;
import com.veltera.debugger.commands.CurrentLineCommand;
import com.veltera.debugger.commands.DebugCommand;
import com.veltera.debugger.commands.DirectoryCommand;
import com.veltera.debugger.commands.DisplayCommand;
import com.veltera.debugger.commands.DownCommand;
import com.veltera.debugger.commands.EnvCommand;
import com.veltera.debugger.commands.ExitCommand;
import com.veltera.debugger.commands.FindBackwardsCommand;
import com.veltera.debugger.commands.FindForwardsCommand;
import com.veltera.debugger.commands.FindFromTopCommand;
import com.veltera.debugger.commands.FirstExLineCommand;
import com.veltera.debugger.commands.GCCommand;
import com.veltera.debugger.commands.GetFileCommand;
import com.veltera.debugger.commands.GetInfoCommand;
import com.veltera.debugger.commands.GetVariablesCommand;
import com.veltera.debugger.commands.HelpCommand;
import com.veltera.debugger.commands.JumpCommand;
import com.veltera.debugger.commands.LastLineCommand;
import com.veltera.debugger.commands.LengthCommand;
import com.veltera.debugger.commands.LetCommand;
import com.veltera.debugger.commands.ListCommand;
import com.veltera.debugger.commands.LoadCommand;
import com.veltera.debugger.commands.MemoryCommand;
import com.veltera.debugger.commands.MethodBreakpointCommand;
import com.veltera.debugger.commands.OffsetCommand;
import com.veltera.debugger.commands.ProgramBreakpointCommand;
import com.veltera.debugger.commands.QuitCommand;
import com.veltera.debugger.commands.RawTextCommand;
import com.veltera.debugger.commands.RepeatFindCommand;
import com.veltera.debugger.commands.RestartCommand;
import com.veltera.debugger.commands.RunCommand;
import com.veltera.debugger.commands.SaveCommand;
import com.veltera.debugger.commands.SetBreakpointCommand;
import com.veltera.debugger.commands.SetMonitorCommand;
import com.veltera.debugger.commands.SetRedirectStreamsCommand;
import com.veltera.debugger.commands.ShowLineCommand;
import com.veltera.debugger.commands.StackInfoCommand;
import com.veltera.debugger.commands.StepIntoCommand;
import com.veltera.debugger.commands.StepOutParagraphCommand;
import com.veltera.debugger.commands.StepOutProgramCommand;
import com.veltera.debugger.commands.StepOverCommand;
import com.veltera.debugger.commands.StepToCommand;
import com.veltera.debugger.commands.StepToNextProgramCommand;
import com.veltera.debugger.commands.SuspendCommand;
import com.veltera.debugger.commands.ThreadCommand;
import com.veltera.debugger.commands.TraceOffCommand;
import com.veltera.debugger.commands.TraceOnCommand;
import com.veltera.debugger.commands.UpCommand;
import com.veltera.rts.VelteraCall;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Every int, long and literal String field here is a compile-time constant, so the compiler copies
 * its value into each class that reads it; after changing a value, every class that uses it must
 * be recompiled to see the new number.
 */
public abstract class DebuggerConstants {
	// global status
	public final static int GLOBAL_STATUS_NOT_DEBUG		=	0;
	/**
	 * Session states run from 0 to 5 and are separate from the per-thread states below, which
	 * reuse the same numbers, so GLOBAL_STATUS_SUSPENDED and STATUS_STEP_INTO are both 1 and a
	 * value must only be compared within its own group.
	 */
	public final static int GLOBAL_STATUS_SUSPENDED		=	1;
	public final static int GLOBAL_STATUS_RUNNING		=	2;
	public final static int GLOBAL_STATUS_DISCONNECTED	=	3;
	public final static int GLOBAL_STATUS_CONNECTED		=	4;
	public final static int GLOBAL_STATUS_SUSPENDING	=	5;

	// thread status
	public final static int STATUS_NOT_DEBUG            =  0;
	/**
	 * Thread states 1 to 12 name the stepping, jumping or running mode of one thread; only 0 lines
	 * up with the session group, where GLOBAL_STATUS_NOT_DEBUG is also 0, and the other values
	 * carry no shared meaning with the session states.
	 */
	public final static int STATUS_STEP_INTO            =  1;
	public final static int STATUS_STEP_OVER            =  2;
	public final static int STATUS_NOT_RUNNING          =  3;
	public final static int STATUS_GO                   =  4;
	public final static int STATUS_STEP_OUT_PAR         =  5;
	public final static int STATUS_STEP_OUT_PROG        =  6;
	public final static int STATUS_STEP_TO              =  7;
	public final static int STATUS_JUMP_TO              =  8;
	public final static int STATUS_JUMP_OUT_PAR         =  9;
	public final static int STATUS_JUMP_OUT_PROG        = 10;
	public final static int STATUS_STEP_TO_PROG         = 11;
	public final static int STATUS_JUMP_OVER		    = 12;



	// return constants
	public final static String                OK                         = "+";
	/**
	 * OK and KO are single characters; DebuggerException starts info messages with the same plus
	 * sign and error messages with the same minus sign, each followed by a space.
	 */
	public final static String                KO                         = "-";

	/**
	 * Both are negative, while every command id below is 0 to 58 or 1000 to 1001, so neither value
	 * can be taken for a real command.
	 */
	public final static int                   CMD_ERROR                  = -2;
	public final static int                   CMD_NULL                   = -1;


	// commands
	public final static int                   SET_BREAKPOINT_COMMAND              = 0;
	/**
	 * Command ids run 0 to 58 without gaps and are the keys of commandClasses; ids 35, 41, 42 and
	 * 47 to 51 are declared but have no entry in that map, so a lookup for them returns null.
	 */
	public final static int                   CONTINUE_COMMAND                    = 1;
	public final static int                   RUN_COMMAND                         = 2;
	public final static int                   STEP_INTO_COMMAND                   = 3;
	public final static int                   STEP_OVER_COMMAND                   = 4;
	public final static int                   DISPLAY_COMMAND                     = 5;
	public final static int                   LET_COMMAND                         = 6;
	public final static int                   SHOW_LINE_COMMAND                   = 7;
	public final static int                   LIST_COMMAND                        = 8;
	public final static int                   CLEAR_BREAKPOINT_COMMAND            = 9;
	public final static int                   STEP_OUT_PARAGRAPH_COMMAND          = 10;
	public final static int                   STEP_OUT_PROGRAM_COMMAND            = 11;
	public final static int                   STEP_TO_COMMAND                     = 12;
	public final static int                   SET_MONITOR_COMMAND                 = 13;
	public final static int                   CLEAR_MONITOR_COMMAND               = 14;
	public final static int                   STACK_INFO_COMMAND                  = 15;
	public final static int                   THREAD_COMMAND                      = 16;
	public final static int                   TRACE_ON_COMMAND                    = 17;
	public final static int                   TRACE_OFF_COMMAND                   = 18;
	public final static int                   SET_PROGRAM_BREAKPOINT_COMMAND      = 19;
	public final static int                   HELP_COMMAND                        = 20;
	public final static int                   QUIT_COMMAND                        = 21;
	public final static int                   LOAD_COMMAND                        = 22;
	public final static int                   SAVE_COMMAND                        = 23;
	public final static int                   GC_COMMAND                          = 24;
	public final static int                   MEMORY_COMMAND                      = 25;
	public final static int                   ENV_COMMAND                         = 26;
	public final static int                   EXIT_COMMAND                        = 27;
	public final static int                   SUSPEND_COMMAND                     = 28;
	public final static int                   JUMP_COMMAND                        = 29;
	public final static int                   GET_INFO_COMMAND                    = 30;
	public final static int                   FIND_FORWARDS_COMMAND               = 31;
	public final static int                   FIND_BACKWARDS_COMMAND              = 32;
	public final static int                   FIND_FROM_TOP_COMMAND               = 33;
	public final static int                   REPEAT_FIND_COMMAND                 = 34;
	public final static int                   FIRST_LINE_COMMAND                  = 35;
	public final static int                   LAST_LINE_COMMAND                   = 36;
	public final static int                   CURRENT_LINE_COMMAND                = 37;
	public final static int                   FIRST_EXECUTABLE_LINE_COMMAND       = 38;
	public final static int                   START_AUTOSTEP_COMMAND              = 39;
	public final static int                   STOP_AUTOSTEP_COMMAND               = 40;

	/**
	 * Any new id must differ from 0 to 58 and from 1000 and 1001, because a second put with an
	 * equal key in commandClasses replaces the earlier class with no error.
	 */
	public final static int                   CONNECT_COMMAND                     = 41;
	public final static int                   GET_THREADS_COMMAND                 = 42;
	public final static int                   GET_VARIABLES_COMMAND               = 43;
	public final static int                   UP_COMMAND                          = 44;
	public final static int                   DOWN_COMMAND                        = 45;
	public final static int                   DIRECTORY_COMMAND                   = 46;
	public final static int                   PUSH_COMMAND                        = 47;
	public final static int                   ENABLE_ALL_BREAKPOINTS_COMMAND      = 48;
	public final static int                   DISABLE_ALL_BREAKPOINTS_COMMAND     = 49;
	public final static int                   ENABLE_ALL_MONITORS_COMMAND	      = 50;
	public final static int                   DISABLE_ALL_MONITORS_COMMAND        = 51;
	public final static int                   SET_METHOD_BREAKPOINT_COMMAND       = 52;
	public final static int                   GET_FILE_COMMAND                    = 53;
	public final static int                   LENGTH_COMMAND              		  = 54;
	public final static int                   OFFSET_COMMAND		                  = 55;
	public final static int                   STEP_TO_NEXT_PROGRAM_COMMAND		  = 56;
	public final static int                   SET_REDIRECT_STREAMS_COMMAND		  = 57;
	public final static int                   RESTART_COMMAND                       = 58;
		
	/**
	 * These two sit at 1000 and 1001, far from the numbered commands, and both have entries in
	 * commandClasses.
	 */
	public final static int                   COMPOSITE_COMMAND                   = 1000;
	public final static int                   RAW_TEXT_COMMAND                    = 1001;


	// response types
	public final static int                   NORMAL_RESPONSE                     = 1;
	/**
	 * No response kind uses 0; NORMAL_RESPONSE above takes 1 and the group ends at 3.
	 */
	public final static int                   ERROR_RESPONSE                      = 2;
	public final static int                   RAW_TEXT_RESPONSE                   = 3;

	/**
	 * Raw Class references with no type argument; a class literal yields the Class object without
	 * running that class's static initializer.
	 */
	public final static Class                 DEBUGGER_CLASS                      = VelteraDebugger.class;

	public final static Class                 CALL_CLASS                          = VelteraCall.class;

	/**
	 * Holds 12 single characters: space, comma, semicolon, opening parenthesis, colon, equals
	 * sign, closing parenthesis, plus, asterisk, double quote (escaped with a backslash),
	 * less-than and greater-than; minus, slash and period are not among them.
	 */
	public final static String COMMAND_DELIMITERS		= " ,;(:=)+*\"<>";

	// debugger errors
	public final static int                   SUCCESS                       =  0;
	/**
	 * Codes 0 to 42 are the keys of DebuggerException's error table; FAIL is also the code a
	 * DebuggerException gets when it is built without one.
	 */
	public final static int                   FAIL                          =  1;
	public final static int                   NO_VERB_ON_LINE               =  2;
	public final static int                   NO_SUCH_PARAGRAPH             =  3;
	public final static int                   NO_SUCH_FILE                  =  4;
	public final static int                   SYNTAX_ERROR                  =  5;
	public final static int                   SUBSCRIPT_EXPECTED            =  6;
	public final static int                   UNKNOWN_VARIABLE              =  7;
	public final static int                   AMBIGUOUS_IDENTIFIER          =  8;
	public final static int                   NOT_STARTED                   =  9;
	public final static int                   ALREADY_STARTED               = 10;
	public final static int                   MONITOR_NOT_FOUND             = 11;
	public final static int                   BREAKPOINT_NOT_FOUND          = 12;
	public final static int                   VARIABLE_IS_LEVEL78           = 13;
	public final static int                   INVALID_HANDLE                = 14;
	public final static int                   NOT_COBOL_VAR                 = 15;
	public final static int                   TRACING_ALREADY_STARTED       = 16;
	public final static int                   TRACING_NOT_STARTED           = 17;
	public final static int                   FILE_NOT_FOUND                = 18;
	public final static int                   THREAD_NOT_FOUND              = 19;
	public final static int                   COBOL_VAR_REQUIRED            = 20;
	public final static int                   NUMERIC_VAR_REQUIRED          = 21;
	public final static int                   PROPERTY_REQUIRED             = 22;
	public final static int                   NO_SUCH_PROGRAM               = 23;
	public final static int                   BOOLEAN_VALUE_REQUIRED        = 24;
	public final static int                   INDEX_OUT_OF_BOUNDS           = 25;
	public final static int                   INTERNAL_ERROR                = 26;
	public final static int                   UNKNOWN_ENV_VARIABLE          = 27;
	public final static int                   PARAGRAPH_BREAKPOINT_NOT_FOUND   = 28;
	public final static int                   LINE_BREAKPOINT_NOT_FOUND     = 29;
	public final static int                   ENV_MONITOR_NOT_FOUND         = 30;
	public final static int                   VARIABLE_NOT_LINKED           = 31;
	public final static int                   HEX_VALUE_REQUIRED            = 32;
	public final static int                   UNKNOWN_COMMAND               = 33;
	public final static int                   AMBIGUOUS_COMMAND             = 34;
	public final static int                   EVALUATION_ERROR              = 35;
	public final static int                   JUMP_UNSUPPORTED  = 36;
	public final static int                   JUMP_TO_DECL = 37;
	public final static int                   JUMP_TO_NOT_DECL = 38;
	public final static int                   UNSUPPORTED_FEATURE = 39;
	public final static int                   NO_SUCH_METHOD = 40;
	public final static int                   DYNAMIC_ITEM_NOT_ALLOCATED = 41;
	public final static int					  AMBIGUOUS_PAR_NAME = 42;		

	// events
	public final static int                   BREAKPOINT_HIT                = 101;
	/**
	 * Event codes start at 101, above every debugger error code, so DebuggerException can register
	 * CONNECTION_CLOSED and CONNECTION_REFUSED in its error table without a clash.
	 */
	public final static int                   MONITOR_CHANGE                = 102;
	public final static int                   PROGRAM_FINISHED              = 103;
	public final static int                   JAVA_EXCEPTION_CAUGHT         = 104;
	public final static int                   CONNECTION_CLOSED	            = 105;
	public final static int                   CONNECTION_REFUSED	        = 106;

	// errors
	public final static int                   CANNOT_LOAD_PROGRAM           = 201;
	/**
	 * Load errors use 201 to 203, a range apart from both the debugger errors and the events.
	 */
	public final static int                   NOT_VELTERA_PROGRAM           = 202;
	public final static int                   DEBUGGING_INFORMATION_NOT_FOUND = 203;

	// info
	public final static int                   I_MON_CHANGE                   = 1;
	/**
	 * Info codes 1 to 21 are the keys of DebuggerException's info table and overlap the numbers of
	 * other groups; the messages built from them begin with a plus sign and a space.
	 */
	public final static int                   I_HIT_PAR_BP                   = 2;
	public final static int                   I_HIT_LINE_BP               = 3;
	public final static int                   I_GC_DONE                   = 4;
	/**
	 * Numbered with the info codes despite its W_ prefix, so its text lives in the info table;
	 * that text holds a %s slot, so it is built through getFormattedInfoMessage with one argument
	 * that fills the slot.
	 */
	public final static int					  W_DBG_INFO_NOT_FOUND         = 5;
	public final static int                   I_B0_SET                    = 6;
	public final static int                   I_LINE_BP_SET               = 7;
	public final static int                   I_PAR_BP_SET                = 8;
	public final static int                   I_PAR_BP_CLEAR              = 9;
	public final static int                   I_ALL_BP_CLEAR              = 10;
	public final static int                   I_ENV_MON_CLEAR             = 11;
	public final static int                   I_MON_ADD                   = 12;
	public final static int                   I_MON_CLEAR                 = 13;
	public final static int                   I_ALL_MON_CLEAR             = 14;
	public final static int                   I_TREE_BUILT                = 15;
	public final static int                   I_START_TRACING             = 16;
	public final static int                   I_STOP_TRACING              = 17;
	public final static int                   I_LINE_BP_CLEAR             = 18;
	public final static int                   I_ENV_MON_ADD               = 19;
	public final static int                   I_JUMP_INSIDE_BLOCK         = 20;
	/**
	 * Takes 21, the next number after I_JUMP_INSIDE_BLOCK, even though DebuggerException registers
	 * its text beside I_B0_SET.
	 */
	public final static int 				  I_M0_SET					  = 21;
	
	// warnings
	public final static int W_UNABLE_TO_CHECK_LINE = 1;
	/**
	 * Warning codes 1 and 2 reuse the numbers of I_MON_CHANGE and I_HIT_PAR_BP; they resolve
	 * through DebuggerException's separate warning table, whose texts are returned with no plus or
	 * minus prefix.
	 */
	public static final int W_UNABLE_TO_CHECK_PARAGRAPH = 2;

	public final static long				DEBUGGER_SERIAL_VERSION_UID	= 1000007;

	// strings needed to identify exclusive debugger items
	public static final String NULL_VALUE = new String("<null>");	
	/**
	 * Each marker here is built with new String, so it is a distinct object and not a compile-time
	 * constant; == is true only against the field's own object, while equals also matches any
	 * other string with the same text, such as a literal "<null>".
	 */
	public static final String EMPTY_VALUE = new String("<empty>");	
	public static final String NON_NUMERIC_VALUE = new String("<non-numeric>");	
	public static final String ERROR_VALUE = new String("<error>");	
	public static final String DYNDATA_VALUE = new String("<dyndata>");

	/**
	 * Maps a command id to the DebugCommand subclass that implements it; it holds 53 entries, all
	 * added in the static block below. The view is unmodifiable, so put or remove throws
	 * UnsupportedOperationException, and get returns null for an id with no entry, for example
	 * CONNECT_COMMAND (41).
	 */
	public static final Map<Integer,Class<? extends DebugCommand>> commandClasses;
	static {
		// The table is filled in a local map and wrapped before it is assigned, so the final field
		// is set once with the complete table and no reference to the writable map leaves the
		// block.
		Map<Integer,Class<? extends DebugCommand>> _commandClasses =
			new HashMap<Integer,Class<? extends DebugCommand>>();
		// Keys are int constants autoboxed to Integer; insertion order has no effect on a HashMap,
		// and a repeated key would replace the earlier class.
		_commandClasses.put(DebuggerConstants.STOP_AUTOSTEP_COMMAND, AutoOffCommand.class);
		_commandClasses.put(DebuggerConstants.START_AUTOSTEP_COMMAND, AutoOnCommand.class);
		_commandClasses.put(DebuggerConstants.CLEAR_BREAKPOINT_COMMAND, ClearBreakpointCommand.class);
		_commandClasses.put(DebuggerConstants.CLEAR_MONITOR_COMMAND, ClearMonitorCommand.class);
		_commandClasses.put(DebuggerConstants.CONTINUE_COMMAND, ContinueCommand.class);
		_commandClasses.put(DebuggerConstants.CURRENT_LINE_COMMAND, CurrentLineCommand.class);
		_commandClasses.put(DebuggerConstants.DIRECTORY_COMMAND, DirectoryCommand.class);
		_commandClasses.put(DebuggerConstants.DISPLAY_COMMAND, DisplayCommand.class);
		_commandClasses.put(DebuggerConstants.DOWN_COMMAND, DownCommand.class);
		_commandClasses.put(DebuggerConstants.ENV_COMMAND, EnvCommand.class);
		_commandClasses.put(DebuggerConstants.EXIT_COMMAND, ExitCommand.class);
		_commandClasses.put(DebuggerConstants.FIND_BACKWARDS_COMMAND, FindBackwardsCommand.class);
		_commandClasses.put(DebuggerConstants.FIND_FORWARDS_COMMAND, FindForwardsCommand.class);
		_commandClasses.put(DebuggerConstants.FIND_FROM_TOP_COMMAND, FindFromTopCommand.class);
		_commandClasses.put(DebuggerConstants.FIRST_EXECUTABLE_LINE_COMMAND, FirstExLineCommand.class);
		_commandClasses.put(DebuggerConstants.GC_COMMAND, GCCommand.class);
		_commandClasses.put(DebuggerConstants.GET_FILE_COMMAND, GetFileCommand.class);
		_commandClasses.put(DebuggerConstants.GET_INFO_COMMAND, GetInfoCommand.class);
		_commandClasses.put(DebuggerConstants.GET_VARIABLES_COMMAND, GetVariablesCommand.class);
		_commandClasses.put(DebuggerConstants.HELP_COMMAND, HelpCommand.class);
		_commandClasses.put(DebuggerConstants.JUMP_COMMAND, JumpCommand.class);
		_commandClasses.put(DebuggerConstants.LAST_LINE_COMMAND, LastLineCommand.class);
		_commandClasses.put(DebuggerConstants.LENGTH_COMMAND, LengthCommand.class);
		_commandClasses.put(DebuggerConstants.LET_COMMAND, LetCommand.class);
		_commandClasses.put(DebuggerConstants.LIST_COMMAND, ListCommand.class);
		_commandClasses.put(DebuggerConstants.LOAD_COMMAND, LoadCommand.class);
		_commandClasses.put(DebuggerConstants.MEMORY_COMMAND, MemoryCommand.class);
		_commandClasses.put(DebuggerConstants.SET_METHOD_BREAKPOINT_COMMAND, MethodBreakpointCommand.class);
		_commandClasses.put(DebuggerConstants.OFFSET_COMMAND, OffsetCommand.class);
		_commandClasses.put(DebuggerConstants.SET_PROGRAM_BREAKPOINT_COMMAND, ProgramBreakpointCommand.class);
		_commandClasses.put(DebuggerConstants.QUIT_COMMAND, QuitCommand.class);
		_commandClasses.put(DebuggerConstants.REPEAT_FIND_COMMAND, RepeatFindCommand.class);
		_commandClasses.put(DebuggerConstants.RESTART_COMMAND, RestartCommand.class);
		_commandClasses.put(DebuggerConstants.RUN_COMMAND, RunCommand.class);
		_commandClasses.put(DebuggerConstants.SAVE_COMMAND, SaveCommand.class);
		_commandClasses.put(DebuggerConstants.SET_BREAKPOINT_COMMAND, SetBreakpointCommand.class);
		_commandClasses.put(DebuggerConstants.SET_MONITOR_COMMAND, SetMonitorCommand.class);
		_commandClasses.put(DebuggerConstants.SET_REDIRECT_STREAMS_COMMAND, SetRedirectStreamsCommand.class);
		_commandClasses.put(DebuggerConstants.SHOW_LINE_COMMAND, ShowLineCommand.class);
		_commandClasses.put(DebuggerConstants.STACK_INFO_COMMAND, StackInfoCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_INTO_COMMAND, StepIntoCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_OUT_PARAGRAPH_COMMAND, StepOutParagraphCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_OUT_PROGRAM_COMMAND, StepOutProgramCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_OVER_COMMAND, StepOverCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_TO_COMMAND, StepToCommand.class);
		_commandClasses.put(DebuggerConstants.STEP_TO_NEXT_PROGRAM_COMMAND, StepToNextProgramCommand.class);
		_commandClasses.put(DebuggerConstants.SUSPEND_COMMAND, SuspendCommand.class);
		_commandClasses.put(DebuggerConstants.THREAD_COMMAND, ThreadCommand.class);
		_commandClasses.put(DebuggerConstants.TRACE_OFF_COMMAND, TraceOffCommand.class);
		_commandClasses.put(DebuggerConstants.TRACE_ON_COMMAND, TraceOnCommand.class);
		_commandClasses.put(DebuggerConstants.UP_COMMAND, UpCommand.class);
		_commandClasses.put(DebuggerConstants.COMPOSITE_COMMAND, CompositeCommand.class);
		_commandClasses.put(DebuggerConstants.RAW_TEXT_COMMAND, RawTextCommand.class);
		// unmodifiableMap returns a read-only view over _commandClasses; since that local goes out
		// of scope at the end of the block, the view is the only path to the entries.
		commandClasses = Collections.unmodifiableMap(_commandClasses);
	}

	/**
	 * The only constructor is private and the class is abstract, so it can be neither instantiated
	 * nor subclassed from outside its own body; it exists only to hold static members.
	 */
	private DebuggerConstants() {}
}
