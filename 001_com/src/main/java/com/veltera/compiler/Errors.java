package com.veltera.compiler;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prints the compiler's messages and counts them by severity. A message reads
 * "--S: #35 Undefined name: WS-X (prog.cbl, line 12)"; -xmsgfmt= gives another layout, a
 * MessageFormat over {0} severity letter, {1} number, {2} description, {3} text, {4} file,
 * {5} line, {6} column.
 */
public class Errors implements ErrorsNumbers {

	/** The description of each message number. */
	public static final Hashtable<Integer, String> errorDesc = new Hashtable<Integer, String>();
	static {
		String[] d = {
			"3", "Wrong use of a reserved word",
			"10", "File not found",
			"11", "Syntax error",
			"12", "Unexpected end of program",
			"13", "Period missing after the header",
			"15", "Unexpected token",
			"16", "Invalid character",
			"17", "Missing operand",
			"18", "Clause assumed",
			"19", "Clause not allowed",
			"20", "Clauses in conflict",
			"21", "Duplicate clause",
			"22", "Illegal condition",
			"23", "Expression of the wrong type",
			"24", "Wrong operand",
			"25", "Alphabet not defined",
			"27", "Level 01 or 77 item required",
			"29", "Clause not valid here",
			"30", "Wrong value",
			"31", "Expected and found differ",
			"35", "Undefined name",
			"36", "Ambiguous name",
			"38", "Invalid name",
			"39", "Cannot write file",
			"41", "Wrong number of subscripts",
			"42", "Class name and file name differ",
			"43", "Wrong condition",
			"44", "Unbalanced parentheses",
			"46", "Integer required",
			"47", "Procedure name expected",
			"49", "Numeric item required",
			"50", "Paragraph or section not found",
			"51", "File not defined",
			"52", "File status must be a two-character alphanumeric item",
			"53", "File not selected",
			"55", "Subscripted name not allowed",
			"56", "Relative key must be an integer item",
			"57", "RELATIVE KEY required",
			"58", "Item not used",
			"59", "Item cannot be initialized",
			"61", "Feature not available",
			"63", "Wrong category",
			"64", "Statement not allowed here",
			"65", "File already in a declarative",
			"66", "Numeric item not allowed",
			"67", "Duplicate name",
			"68", "Destination must be display and not edited",
			"69", "Delimiter too long",
			"73", "Procedure division missing",
			"75", "Class not found",
			"76", "Method or field not found",
			"79", "RETURNING not allowed",
			"80", "Wrong arguments",
			"81", "Object reference required",
			"82", "Invalid class name",
			"83", "Name after END differs",
			"86", "PROGRAM-ID or CLASS-ID required",
			"92", "Clause repeated",
			"93", "Cursor not declared",
			"95", "FETCH orientation not supported",
			"96", "Window handle required",
			"97", "BY expected",
			"99", "Record length differs",
			"101", "Record description missing",
			"102", "File description changed",
			"103", "Not allowed for sort files",
			"104", "Sort file required",
			"105", "Procedure not found",
			"109", "Must be numeric and not edited",
			"112", "Error directive",
			"116", "Wrong option: ",
			"119", "File name known only at run time",
			"129", "Wrong value list",
			"131", "Duplicate CATCH",
			"133", "CATCH EXCEPTION must be the last CATCH",
			"137", "Cursor already declared",
			"139", "USING item not in the linkage section",
			"142", "Clause ignored",
			"144", "Incomplete pair",
			"146", "Wrong option value",
			"149", "Item has no value",
			"154", "Missing scope terminator",
			"155", "Special register already set",
			"159", "Option ignored in a RESIDENT program",
			"160", "SIZE or LINES required",
			"161", "Method overrides without OVERRIDE",
			"162", "Incompatible return type",
			"166", "Unexpected text after end of program",
			"171", "Variable records in a relative file",
			"174", "File name or ALL expected",
			"175", "RECORD KEY repeated",
			"178", "Minimum record size ends before a key",
			"179", "Word not supported",
			"181", "Report not found",
			"182", "Not a detail report group",
			"183", "Wrong LINE",
			"184", "Wrong COLUMN",
			"185", "RESET item is not a control",
			"186", "Clause not allowed in this report group",
			"188", "Period assumed",
			"189", "Wrong number of subscripts",
			"194", "ALTER is an obsolete statement",
			"196", "Data name expected",
			"201", "Subscript or reference modification not allowed",
			"206", "Wrong parameter",
			"209", "Not allowed in this kind of program",
			"210", "Alternate key same as another key",
			"211", "Linkage items not in USING",
			"212", "Statement expected",
			"214", "Not an interface",
			"215", "Method implementing an interface must be public",
			"216", "Interface method not implemented",
			"217", "Field not found in the records",
			"225", "Paragraph or header repeated",
			"226", "OPERATION missing in the ELK directive",
			"228", "Literal required",
			"232", "Not supported by web clients",
			"235", "Value out of range",
			"237", "USING item required",
			"238", "Only one USING item allowed",
			"239", "RETURNING item required",
			"240", "RETURNING item not allowed",
			"242", "Wrong OUTDD setting",
			"244", "Invalid compiler directive",
			"245", "Key cannot be described for EasyDB",
			"246", "Not allowed in an interface",
			"247", "Factory method of an interface must be static",
			"248", "Not allowed in an interface method",
			"252", "Unknown color name",
			"253", "Name outside area A",
			"254", "Name already used",
			"255", "Item not in a dynamic table",
			"256", "Item of any length required",
			"257", "Variable-length group compared with a fixed-length item",
			"258", "Gradient ignored with an erase attribute",
			"267", "Java compiler not available",
			"274", "Cast not allowed",
			"284", "XML file status must be a signed number",
			"288", "USAGE DISPLAY item required",
			"289", "File description changed",
			"290", "File description changed",
			"291", "File description changed",
			"292", "Attribute ignored",
			"294", "Clauses in conflict",
			"299", "Subscript missing, first occurrence assumed",
			"302", "Only the last USING item may be varargs",
			"305", "Record length not allowed",
			"315", "Paragraph must hold one GO TO",
			"316", "Wrong schema item",
			"319", "Item not allowed here",
			"320", "Type definition with subordinate items not allowed",
			"321", "Comment entry continued in area A",
			"322", "Clause accepted as an extension",
			"323", "Option ignored",
			"325", "Object reference not allowed",
			"326", "USAGE required",
		};
		for (int i = 0; i < d.length; i += 2) {
			errorDesc.put(Integer.valueOf(d[i]), d[i + 1]);
		}
	}

	private static final char[] SEVERITY = { ' ', 'I', 'W', 'E', 'S' };

	/** While true, print does nothing: a trial parse is running. */
	public boolean ignoreErrors;

	private final String msgFormat;
	private final int[] counts = new int[5];
	private final int[] savedCounts = new int[5];
	private final Vector<String> messages = new Vector<String>();
	final Vector<ErrorInfo> infos = new Vector<ErrorInfo>();
	private boolean ignoreFurther;
	private boolean verbose;
	private int maxErrors;

	public Errors(String msgFormat) {
		this.msgFormat = msgFormat;
	}

	public static String getErrorDescription(int number) {
		String s = errorDesc.get(Integer.valueOf(number));
		return s != null ? s : "Error";
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
	}

	/** With a positive limit, the compilation stops once that many errors are counted. */
	public void setMaxErrors(int max) {
		maxErrors = max;
	}

	/** Messages after this call are dropped: only a listing is made. */
	public void ignoreFurtherErrors() {
		ignoreFurther = true;
	}

	/**
	 * Keeps the counts so far aside, so a program compiled next (one this program refers to)
	 * starts its own count while the totals stay.
	 */
	public void saveErrors() {
		for (int i = 0; i < counts.length; i++) {
			savedCounts[i] += counts[i];
			counts[i] = 0;
		}
	}

	public void print(int number, int severity, Token tk, String text) {
		if (tk != null) {
			print(number, severity, tk.getFLN(), tk.getOffset(), text, null, tk.getFileName(),
					tk.getFileIndex());
		} else {
			print(number, severity, 0, 0, text, null, null, 0);
		}
	}

	/**
	 * A message with no token. The extra argument is an exception, whose stack trace is printed
	 * in verbose mode, or a second text printed after the first.
	 */
	public void print(int number, int severity, int line, int column, String text, Object extra,
			String fileName) {
		if (extra instanceof String) {
			text = text == null ? (String) extra : text + " " + extra;
			extra = null;
		}
		print(number, severity, line, column, text, (Exception) extra, fileName, 0);
	}

	private void print(int number, int severity, int line, int column, String text, Exception e,
			String fileName, int fileIndex) {
		if (ignoreErrors || ignoreFurther) {
			return;
		}
		int sev = severity < INFO ? INFO : severity > ERROR ? ERROR : severity;
		String desc = getErrorDescription(number);
		String msg;
		if (msgFormat != null && msgFormat.length() > 0) {
			msg = MessageFormat.format(msgFormat, String.valueOf(SEVERITY[sev]),
					String.valueOf(number), desc, text != null ? text : "",
					fileName != null ? fileName : "", String.valueOf(line), String.valueOf(column));
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("--").append(SEVERITY[sev]).append(": #").append(number).append(' ')
					.append(desc);
			if (text != null && text.length() > 0) {
				sb.append(": ").append(text);
			}
			if (fileName != null) {
				sb.append(" (").append(fileName);
				if (line > 0) {
					sb.append(", line ").append(line);
				}
				sb.append(')');
			}
			msg = sb.toString();
		}
		System.err.println(msg);
		if (e != null && verbose) {
			e.printStackTrace();
		}
		messages.addElement(msg);
		infos.addElement(new ErrorInfo(number, sev, line, fileIndex, text));
		counts[sev]++;
		if (maxErrors > 0 && sev == ERROR && counts[ERROR] + savedCounts[ERROR] >= maxErrors) {
			throw new ErrorLimitReachedException(maxErrors);
		}
	}

	/** The messages printed so far, one string each. */
	public Vector getAllMessages() {
		return messages;
	}

	public int getErrorCount(int severity) {
		return counts[severity];
	}

	public int getTotalErrorCount() {
		int n = 0;
		for (int i = 0; i < counts.length; i++) {
			n += counts[i] + savedCounts[i];
		}
		return n;
	}

	/**
	 * Prints how many messages were given and answers true when there were errors, so no class is
	 * to be written.
	 */
	public boolean printEndMessage() {
		int err = counts[ERROR];
		int others = counts[WARNING] + counts[CORRECTED];
		if (err + others > 0 && !ignoreErrors) {
			System.err.println(err + " error" + (err != 1 ? "s" : "") + ", " + others + " warning"
					+ (others != 1 ? "s" : ""));
		}
		return err > 0;
	}
}
