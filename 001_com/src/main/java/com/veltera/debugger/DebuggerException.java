/*
 * Carries a numeric debugger error code in a checked exception and turns error, info and warning
 * codes into text through three static lookup tables filled once when the class loads. Error
 * messages are a minus sign and space, the table text, and an optional detail; info messages use a
 * plus sign and space instead; warning texts come back bare. Callers read the code back with
 * getErrorId rather than parsing the message. A code with no entry in its table is looked up as
 * null and appears as the word null in the built text.
 */
package com.veltera.debugger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Hashtable;

/**
 * Extends Exception, so it is checked and every caller must catch or declare it.
 */
public class DebuggerException extends Exception {

	/**
	 * Three tables are kept because info, warning and error codes reuse small numbers: 1 is FAIL
	 * in errorDesc, I_MON_CHANGE in infoDesc and W_UNABLE_TO_CHECK_LINE in warnDesc.
	 */
	private static Hashtable<Integer, String> errorDesc = new Hashtable<Integer,String>();
	private static Hashtable<Integer, String> infoDesc = new Hashtable<Integer,String>();
	private static Hashtable<Integer, String> warnDesc = new Hashtable<Integer,String>();

	static {
		errorDesc.put(new Integer(DebuggerConstants.INTERNAL_ERROR), "Internal error");
		errorDesc.put(new Integer(DebuggerConstants.UNKNOWN_COMMAND), "unknown command");
		errorDesc.put(new Integer(DebuggerConstants.AMBIGUOUS_COMMAND), "ambiguous command");
		errorDesc.put(new Integer(DebuggerConstants.NOT_STARTED), "program is not running");
		errorDesc.put(new Integer(DebuggerConstants.UNKNOWN_ENV_VARIABLE), "environment variable not found");
		errorDesc.put(new Integer(DebuggerConstants.UNKNOWN_VARIABLE), "data-item not found");
		errorDesc.put(new Integer(DebuggerConstants.THREAD_NOT_FOUND), "thread not found");
		errorDesc.put(new Integer(DebuggerConstants.NO_VERB_ON_LINE), "no verb at line");
		errorDesc.put(new Integer(DebuggerConstants.AMBIGUOUS_IDENTIFIER), "Error: ambiguous identifier");
		errorDesc.put(new Integer(DebuggerConstants.SUBSCRIPT_EXPECTED), "Error: subscript required");
		errorDesc.put(new Integer(DebuggerConstants.INDEX_OUT_OF_BOUNDS), "Error: index out of bounds");
		errorDesc.put(new Integer(DebuggerConstants.ALREADY_STARTED), "program is already running");
		errorDesc.put(new Integer(DebuggerConstants.NO_SUCH_PROGRAM), "no such program");
		errorDesc.put(new Integer(DebuggerConstants.NO_SUCH_PARAGRAPH), "no such paragraph");
		errorDesc.put(new Integer(DebuggerConstants.NO_SUCH_METHOD), "no such method");
		errorDesc.put(new Integer(DebuggerConstants.PARAGRAPH_BREAKPOINT_NOT_FOUND), "not found breakpoint in paragraph");
		errorDesc.put(new Integer(DebuggerConstants.LINE_BREAKPOINT_NOT_FOUND), "not found breakpoint at line");
		errorDesc.put(new Integer(DebuggerConstants.ENV_MONITOR_NOT_FOUND), "not found monitor on environment variable");
		errorDesc.put(new Integer(DebuggerConstants.VARIABLE_IS_LEVEL78), "this is a level 78 data-item");
		errorDesc.put(new Integer(DebuggerConstants.BOOLEAN_VALUE_REQUIRED), "boolean value required (true|false)");
		errorDesc.put(new Integer(DebuggerConstants.NUMERIC_VAR_REQUIRED), "numeric variable required");
		errorDesc.put(new Integer(DebuggerConstants.PROPERTY_REQUIRED), "property required");
		errorDesc.put(new Integer(DebuggerConstants.MONITOR_NOT_FOUND), "not found monitor");
		errorDesc.put(new Integer(DebuggerConstants.SYNTAX_ERROR), "Syntax error");
		errorDesc.put(new Integer(DebuggerConstants.NOT_COBOL_VAR), "not a Cobol variable");
		errorDesc.put(new Integer(DebuggerConstants.VARIABLE_NOT_LINKED), "variable not linked");
		errorDesc.put(new Integer(DebuggerConstants.HEX_VALUE_REQUIRED), "hexadecimal value required");
		errorDesc.put(new Integer(DebuggerConstants.TRACING_NOT_STARTED), "tracing not started");
		errorDesc.put(new Integer(DebuggerConstants.TRACING_ALREADY_STARTED), "tracing already started");
		errorDesc.put(new Integer(DebuggerConstants.NO_SUCH_FILE), "no such file");
		errorDesc.put(new Integer(DebuggerConstants.EVALUATION_ERROR), "evaluation error");
		errorDesc.put(new Integer(DebuggerConstants.INVALID_HANDLE), "invalid handle");
		errorDesc.put(new Integer(DebuggerConstants.FAIL), "unexpected error");
		errorDesc.put(new Integer(DebuggerConstants.JUMP_UNSUPPORTED), "JUMP command not supported for this program. Please recompile with -dx option");
		errorDesc.put(new Integer(DebuggerConstants.JUMP_TO_DECL), "Cannot jump from a not DECLARATIVES paragraph to a DECLARATIVES paragraph");
		errorDesc.put(new Integer(DebuggerConstants.JUMP_TO_NOT_DECL), "Cannot jump from a DECLARATIVES paragraph to a not DECLARATIVES paragraph");
		errorDesc.put(new Integer(DebuggerConstants.UNSUPPORTED_FEATURE), "Unsupported feature");
		errorDesc.put(new Integer(DebuggerConstants.DYNAMIC_ITEM_NOT_ALLOCATED), "Dynamic item not allocated");
		errorDesc.put(new Integer(DebuggerConstants.AMBIGUOUS_PAR_NAME), "Error: ambiguous paragraph name");
		// Event codes 105 and 106 are stored in the error table too; they lie above every debugger
		// error code, so they cannot overwrite an error entry.
		errorDesc.put(new Integer(DebuggerConstants.CONNECTION_REFUSED), "connection refused");
		errorDesc.put(new Integer(DebuggerConstants.CONNECTION_CLOSED), "connection closed");

		infoDesc.put(new Integer(DebuggerConstants.I_MON_CHANGE), "changed variables:");
		infoDesc.put(new Integer(DebuggerConstants.I_HIT_PAR_BP), "hit breakpoint in paragraph");
		infoDesc.put(new Integer(DebuggerConstants.I_HIT_LINE_BP), "hit breakpoint at line");
		infoDesc.put(new Integer(DebuggerConstants.I_GC_DONE), "garbage collector done.");
		// This text holds a %s slot, so it must go through getFormattedInfoMessage; getInfoMessage
		// would leave %s in the output unchanged.
		infoDesc.put(new Integer(DebuggerConstants.W_DBG_INFO_NOT_FOUND), "Warning: '%s' does not have debugging information");
		infoDesc.put(new Integer(DebuggerConstants.I_B0_SET), "set breakpoint at the first line of program");
		infoDesc.put(new Integer(DebuggerConstants.I_M0_SET), "set breakpoint at the first line of method");
		infoDesc.put(new Integer(DebuggerConstants.I_LINE_BP_SET), "set breakpoint at line");
		infoDesc.put(new Integer(DebuggerConstants.I_PAR_BP_SET), "set breakpoint in paragraph");
		infoDesc.put(new Integer(DebuggerConstants.I_PAR_BP_CLEAR), "clear breakpoint in paragraph");
		infoDesc.put(new Integer(DebuggerConstants.I_LINE_BP_CLEAR), "clear breakpoint at line");
		infoDesc.put(new Integer(DebuggerConstants.I_ALL_BP_CLEAR), "clear all breakpoints");
		infoDesc.put(new Integer(DebuggerConstants.I_ENV_MON_CLEAR), "clear monitor on environment variable");
		infoDesc.put(new Integer(DebuggerConstants.I_MON_ADD), "add monitor on");
		infoDesc.put(new Integer(DebuggerConstants.I_MON_CLEAR), "clear monitor on");
		infoDesc.put(new Integer(DebuggerConstants.I_ALL_MON_CLEAR), "clear all monitors");
		infoDesc.put(new Integer(DebuggerConstants.I_TREE_BUILT), "built tree of");
		infoDesc.put(new Integer(DebuggerConstants.I_START_TRACING), "start tracing");
		infoDesc.put(new Integer(DebuggerConstants.I_STOP_TRACING), "stop tracing");
		infoDesc.put(new Integer(DebuggerConstants.I_ENV_MON_ADD), "add monitor on environment variable");
		infoDesc.put(new Integer(DebuggerConstants.I_JUMP_INSIDE_BLOCK),
				"Warning: cannot jump to a line inside a block");

		warnDesc.put(new Integer(DebuggerConstants.W_UNABLE_TO_CHECK_LINE), "warning: unable to check line number");
		warnDesc.put(new Integer(DebuggerConstants.W_UNABLE_TO_CHECK_PARAGRAPH), "warning: unable to check paragraph name");
	}

	/**
	 * Starts as FAIL, but every constructor ends in one that assigns the passed or default code.
	 */
	private int errorId = DebuggerConstants.FAIL;

	public DebuggerException() {
		this(DebuggerConstants.FAIL);
	}

	/**
	 * Example: new DebuggerException(DebuggerConstants.NO_SUCH_PROGRAM) has the message "- no such
	 * program", and getErrorId returns 23.
	 */
	public DebuggerException(int errorId ) {
		super("- " + errorDesc.get(new Integer(errorId)));	// - = error
		this.errorId = errorId;
	}

	public DebuggerException(String detail) {
		this(DebuggerConstants.FAIL, detail);
	}

	/**
	 * A null detail adds nothing; otherwise one space and the detail follow the table text, so
	 * SYNTAX_ERROR with detail "x" gives "- Syntax error x".
	 */
	public DebuggerException(int errorId, String detail) {
		super("- " + errorDesc.get(new Integer(errorId)) +
			  (detail != null?(" " + detail):""));	// - = error
  		this.errorId = errorId;
  	}

	// wrap info message
	public static String getInfoMessage(int infoId, String detail) {
		return "+ " + infoDesc.get(new Integer(infoId)) + (detail != null?(" " + detail):"");	// + = information
	}

	/**
	 * Uses the table text as a java.util.Formatter pattern: W_DBG_INFO_NOT_FOUND with argument
	 * PROG1 gives "+ Warning: 'PROG1' does not have debugging information". Surplus arguments are
	 * ignored, while a %s with no argument throws MissingFormatArgumentException.
	 */
	public static String getFormattedInfoMessage(int infoId, Object... args) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.format("+ " + infoDesc.get(new Integer(infoId)), args);
		// close flushes the PrintWriter, so the StringWriter holds the whole formatted text when
		// toString runs.
		printWriter.close();
		return writer.toString();
	}


	// wrap warning message
	public static String getWarningMessage(int warnId) {
		// Returns the table text alone, with no plus or minus prefix, or null for a code not in
		// warnDesc.
		return warnDesc.get(new Integer(warnId));
	}

	/**
	 * The code passed to the constructor, or FAIL for the no-argument and detail-only
	 * constructors; it stays the same for the life of the exception.
	 */
	public int getErrorId() {
		return this.errorId;
	}
}
