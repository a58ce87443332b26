package com.veltera.compiler;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * The options of one compilation and the source files named on the command line. An option that
 * takes a value is kept under its name with the '=' ("-sp=") and the value; a flag is kept with
 * an empty value, so getOption answers null only for an option that was not given. Options that
 * start with '#' are set by the compiler itself for the programs it compiles on its own.
 */
public class OptionList implements Cloneable {

	/** The options -help lists: name, description. */
	private static final String[][] OPTIONS = {
		{"-b", "Use byte (not character) moves for alphanumeric items"},
		{"-big", "Split the generated code of big programs in more classes"},
		{"-ca", "Numeric items accepted where other dialects accept them (ACCEPT, UNSTRING delimiters)"},
		{"-cax", "SELECT ... ASSIGN TO name: the name is an external file name, not an item ('-' read as '_')"},
		{"-ccmf", "Add the methods of the service bridge to the program"},
		{"-cfl", "Sequential files are line sequential"},
		{"-ci", "Count column positions of screens from 1 (add one)"},
		{"-cm", "MOVE of an item to an edited item as in other dialects"},
		{"-cnlz", "DISPLAY shows a numeric item as all its digits (leading zeros kept), no sign or point"},
		{"-coe", "Run the finalization of a called program at its exit"},
		{"-cp", "Allocate the data items in one memory pool"},
		{"-crv", "The minimum record length of a fixed file is computed from its FD"},
		{"-csl", "SELECT ... ASSIGN TO name: the name is the file name, not an item (OUT-NAME: OUT_NAME)"},
		{"-cudc", "Compare unsigned DISPLAY items as strings"},
		{"-cv", "Compile USE FOR DEBUGGING sections"},
		{"-d", "Generate debugging information"},
		{"-dca", "Data convention: ANSI"},
		{"-dcd", "Data convention: default"},
		{"-dcm", "Data convention: mainframe"},
		{"-dcmi", "Data convention: mainframe with invalid data"},
		{"-dx", "Generate extended debugging information (implies -d)"},
		{"-dz", "Unsigned numeric DISPLAY items hold no sign"},
		{"-ef", "Write the errors in a file"},
		{"-eo=", "Directory of the error file"},
		{"-es", "Stop at the first source with errors"},
		{"-esme=", "Stop the compilation after this many errors"},
		{"-exec=", "Handlers of EXEC statements, by name: html,..."},
		{"-fl", "Rollback does not lock multiple records"},
		{"-fsv", "Sequential files are of variable length"},
		{"-g", "Generate the source map for Java debuggers"},
		{"-help", "Print this list"},
		{"-helpx", "Print this list with the extended options"},
		{"-incr=", "Incremental compilation: 'clean', 'build' or 'clean,build' [;info file]"},
		{"-jc", "Compile the generated Java source into classes (default)"},
		{"-jj", "Generate the Java source only"},
		{"-jo=", "Options of the Java compiler"},
		{"-la", "Write a listing with all the lines"},
		{"-ld", "Write the data map in the listing"},
		{"-lf", "Write a listing file"},
		{"-lo=", "Directory of the listing file"},
		{"-noexec", "Ignore every EXEC statement"},
		{"-od=", "Output directory of the generated files"},
		{"-sa", "Source in fixed format with the sequence area"},
		{"-sc", "CALL of a literal is static"},
		{"-sns=", "Split paragraphs of more than this many lines into methods of their own"},
		{"-sp=", "Search path of the copy files (separated by the path separator)"},
		{"-sqlj", "Generate SQLJ for EXEC SQL"},
		{"-st", "Source in terminal format (indicator in column 1)"},
		{"-v", "Print the version"},
		{"-verbose", "Print what is being done"},
		{"-vh", "ACCEPT and DISPLAY of screens are HIGHLIGHT by default"},
		{"-vu", "ACCEPT of screens is UPDATE by default"},
		{"-va", "ACCEPT of screens is AUTO by default"},
		{"-wd2", "Warn about GUI words that have no effect"},
		{"-wu", "Warn about unused items"},
		{"-xmsgfmt=", "Layout of the messages ({0} severity {1} number {2} text ...)"},
		{"-zi", "Programs are INITIAL"},
		{"-zmf", "Compile with the mainframe compiler"},
		{"-zy", "ACCEPT FROM DATE/DAY gives the century"},
	};

	/** The options -helpx lists besides the others. */
	private static final String[][] EXTENDED_OPTIONS = {
		{"-cko", "Check the options of called programs"},
		{"-clk0", "Status of web (ZK) clients"},
		{"-cms", "Screens as in other dialects"},
		{"-cr", "Check references"},
		{"-crko", "Check the references of called programs"},
		{"-csdb2", "EXEC SQL for DB2"},
		{"-csora", "EXEC SQL for Oracle"},
		{"-csqq", "Quotes in EXEC SQL as in the database"},
		{"-edc", "EasyDB: check"},
		{"-edm", "EasyDB: write the data map"},
		{"-edo=", "EasyDB: output directory"},
		{"-efa", "EasyDB: all files"},
		{"-efc", "EasyDB: create"},
		{"-efd", "EasyDB: drop"},
		{"-efo=", "EasyDB: options"},
		{"-flsu", "Lock files for mass update"},
		{"-fm", "Lock multiple records"},
		{"-lfo", "Write the listing only, no code"},
		{"-noarcc", "Do not search the classes of the repository"},
		{"-po", "Preprocess only: write the listing, no code"},
		{"-pt0", "Program type 0"},
		{"-pt2", "Program type 2"},
		{"-sdcs", "The currency sign is read at run time"},
		{"-sddp", "The decimal point is read at run time"},
		{"-sysc", "System program: no run-time check of the flags"},
		{"-vansi", "ANSI screens"},
		{"-vx", "ACCEPT ON EXCEPTION leaves the screen"},
		{"-whttp", "Warn about statements a web client cannot run"},
		{"-wlu", "Warn about LINKAGE items missing from PROCEDURE DIVISION USING"},
		{"-d64", "EXEC SQL: decimal host variables of 64 bits"},
		{"-sqlc", "EXEC SQL: check the host variables"},
		{"-sqlca", "EXEC SQL: declare the SQLCA"},
		{"-sqljbin", "SQLJ: binary host variables"},
		{"-xcsqc", "EXEC SQL: check the columns"},
		{"-xlvnull", "EXEC SQL: low-values are null"},
		{"-xms", "Data items in memory segments"},
		{"-xmsn", "Data items in numbered memory segments"},
		{"-xosrt", "RELEASE without the record length"},
		{"-xsqljdb2", "SQLJ for DB2"},
		{"-xxm28914", "MODIFY of controls under the GUI lock"},
		{"-ze", "Run the program after the compilation"},
	};

	/** The options only the message licence shows. */
	private static final String[][] JJMS_OPTIONS = {
		{"-jjms", "Programs that run in a message server"},
	};

	private Hashtable<String, String> options = new Hashtable<String, String>();
	private Vector<String> order = new Vector<String>();
	private Vector<String> args = new Vector<String>();
	private Vector<String> errors = new Vector<String>();
	private Vector<String> warnings = new Vector<String>();
	private Properties savedProperties = new Properties();

	public OptionList(String[] argv) {
		for (int i = 0; i < argv.length; i++) {
			String a = argv[i];
			if (a.startsWith("-")) {
				if (isKnown(a)) {
					addOption(a);
				} else {
					errors.addElement(a);
				}
			} else if (a.length() > 0) {
				args.addElement(a);
			}
		}
	}

	/** True for an option that -help or -helpx lists, with its value if it takes one. */
	private static boolean isKnown(String a) {
		String name = keyOf(a);
		for (String[][] t : new String[][][] { OPTIONS, EXTENDED_OPTIONS, JJMS_OPTIONS }) {
			for (String[] o : t) {
				if (o[0].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The name an option is kept under: "-sp=x" gives "-sp=", "-jj" gives "-jj". */
	private static String keyOf(String a) {
		int eq = a.indexOf('=');
		return eq >= 0 ? a.substring(0, eq + 1) : a;
	}

	/** Adds an option, as written on the command line; a later value replaces an earlier one. */
	public void addOption(String a) {
		String key = keyOf(a);
		String value = key.length() < a.length() ? a.substring(key.length()) : "";
		if (!options.containsKey(key)) {
			order.addElement(key);
		}
		options.put(key, value);
	}

	/** The value of an option, "" for a flag that was given, null for an option not given. */
	public String getOption(String key) {
		return options.get(key);
	}

	/** The names of the options given, in the order they were given. */
	public Enumeration getAllKeys() {
		return order.elements();
	}

	/** The options as they would be written on a command line. */
	public String getAll() {
		StringBuilder sb = new StringBuilder();
		for (String key : order) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(key).append(options.get(key));
		}
		return sb.toString();
	}

	/** The source files named on the command line; one null element when none is named. */
	public String[] getArgs() {
		if (args.isEmpty()) {
			return new String[] { null };
		}
		return args.toArray(new String[args.size()]);
	}

	public boolean hasErrors() {
		return !errors.isEmpty();
	}

	/** Error 116: an option the compiler does not know. */
	public int getErrorNum() {
		return 116;
	}

	public String getErrors() {
		StringBuilder sb = new StringBuilder();
		for (String e : errors) {
			if (sb.length() > 0) {
				sb.append(' ');
			}
			sb.append(e);
		}
		return sb.toString();
	}

	public boolean hasWarning() {
		return !warnings.isEmpty();
	}

	public String[] getWarnings() {
		return warnings.toArray(new String[warnings.size()]);
	}

	public int[] getWarningsNum() {
		int[] n = new int[warnings.size()];
		for (int i = 0; i < n.length; i++) {
			n[i] = 116;
		}
		return n;
	}

	/** The character a hyphen of a COBOL name becomes in a Java name. */
	public char getHyphenReplacingChar() {
		return '_';
	}

	/** Gives back the system properties an option of this compilation changed. */
	public void restoreProperties() {
		for (Map.Entry<Object, Object> e : savedProperties.entrySet()) {
			System.setProperty((String) e.getKey(), (String) e.getValue());
		}
		savedProperties.clear();
	}

	/** Prints the options; extended adds the rarely used ones. */
	public void help(boolean extended, boolean jjms) {
		System.out.println("usage: java Pcc [options] source_file ...");
		System.out.println("options:");
		Map<String, String> all = new LinkedHashMap<String, String>();
		for (String[] o : OPTIONS) {
			all.put(o[0], o[1]);
		}
		if (extended) {
			for (String[] o : EXTENDED_OPTIONS) {
				all.put(o[0], o[1]);
			}
		}
		if (jjms) {
			for (String[] o : JJMS_OPTIONS) {
				all.put(o[0], o[1]);
			}
		}
		for (Map.Entry<String, String> e : all.entrySet()) {
			StringBuilder sb = new StringBuilder("  ").append(e.getKey());
			while (sb.length() < 14) {
				sb.append(' ');
			}
			System.out.println(sb.append(e.getValue()));
		}
	}

	public Object clone() {
		try {
			OptionList o = (OptionList) super.clone();
			o.options = new Hashtable<String, String>(options);
			o.order = new Vector<String>(order);
			o.args = new Vector<String>(args);
			o.errors = new Vector<String>(errors);
			o.warnings = new Vector<String>(warnings);
			o.savedProperties = new Properties();
			return o;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
