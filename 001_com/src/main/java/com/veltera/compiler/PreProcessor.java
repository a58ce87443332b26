package com.veltera.compiler;

import com.veltera.compiler.custpreproc.LinePreProcessor;
import com.veltera.interfaces.compiler.FileFinder;
import com.veltera.interfaces.compiler.IDataSection;
import com.veltera.interfaces.compiler.IVariableDeclarationList;
import com.veltera.interfaces.compiler.PreProcessorReaderProvider;
import com.veltera.interfaces.runtime.SyvovexFile;
import com.veltera.io.SyvovexFileImpl;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Reads one source or copy file and gives its program text, line by line, to the token manager:
 * the sequence area, the indicator area and the right margin are taken away as the source
 * format says, comment lines are left out and continuation lines are marked. The main file's
 * preprocessor also keeps the list of every file read (a token's file index is its place in
 * that list), the listing and the level-78 constants.
 */
public class PreProcessor implements CobolToken, ErrorsNumbers {

	/** The level-78 constants by name, with the token of their value. */
	public static class ConstVars implements Cloneable {
		Hashtable<String, Token> vars = new Hashtable<String, Token>();
		boolean disabled;

		public Object clone() {
			ConstVars c = new ConstVars();
			c.vars = new Hashtable<String, Token>(vars);
			c.disabled = disabled;
			return c;
		}
	}

	/** One line of program text. */
	static class Line {
		final String text;
		final int number;
		/** The column (0 based) of the first character of text in the source line. */
		final int column;
		final boolean continuation;
		final boolean debugging;
		/** A directive line ('$' in the indicator area): its text is the directive. */
		final boolean directive;

		Line(String text, int number, int column, boolean continuation, boolean debugging) {
			this(text, number, column, continuation, debugging, false);
		}

		Line(String text, int number, int column, boolean continuation, boolean debugging,
				boolean directive) {
			this.text = text;
			this.number = number;
			this.column = column;
			this.continuation = continuation;
			this.debugging = debugging;
			this.directive = directive;
		}
	}

	private final String fileName;
	private final String outDir;
	private final OptionList options;
	private final Errors error;
	private final FileFinder fileFinder;
	private final PreProcessorReaderProvider readerProvider;
	private int format = LinePreProcessor.VARIABLE;

	/** Every file read for this compilation; the first is the main source. */
	private Vector<PreProcessor> all;
	final int fileIndex;
	/** Counts the items declared in this file, for the debugger's item numbers. */
	public int vardeclProg;
	/** The listing, null when none is asked for. */
	ListingLineHandler lst;
	private ConstVars constVars = new ConstVars();
	private Reader source;
	final ArrayList<Line> lines = new ArrayList<Line>();
	/** The source text of each line, for the comments of the generated code. */
	final ArrayList<String> sourceLines = new ArrayList<String>();

	public PreProcessor(String fileName, String outDir, OptionList options, Errors error,
			FileFinder fileFinder, PreProcessorReaderProvider readerProvider) {
		this.fileName = fileName;
		this.outDir = outDir;
		this.options = options;
		this.error = error;
		this.fileFinder = fileFinder;
		this.readerProvider = readerProvider;
		this.all = new Vector<PreProcessor>();
		this.all.addElement(this);
		this.fileIndex = 0;
	}

	/** A copy file read for the compilation of main. */
	private PreProcessor(PreProcessor main, String fileName) {
		this.fileName = fileName;
		this.outDir = main.outDir;
		this.options = main.options;
		this.error = main.error;
		this.fileFinder = main.fileFinder;
		this.readerProvider = main.readerProvider;
		this.format = main.format;
		this.all = main.all;
		this.constVars = main.constVars;
		this.lst = main.lst;
		this.fileIndex = all.size();
		all.addElement(this);
	}

	/** Takes the source format from the options: -sa ANSI, -st terminal, #sf free. */
	public void setFormat() {
		if (options.getOption("#sf") != null) {
			format = LinePreProcessor.ANSI_FREE;
		} else if (options.getOption("-st") != null) {
			format = LinePreProcessor.TERMINAL_FIXED;
		} else if (options.getOption("-sa") != null) {
			format = LinePreProcessor.ANSI_FIXED;
		} else {
			format = LinePreProcessor.VARIABLE;
		}
	}

	int getFormat() {
		return format;
	}

	/**
	 * Reads the source, from the reader when one is given, and opens the listing when a listing
	 * file is given. False when the source cannot be read; the error is printed.
	 */
	public boolean start(Reader reader, File listFile) {
		try {
			source = reader != null ? reader : open(new File(fileName));
		} catch (IOException e) {
			error.print(10, ERROR, 0, 0, null, null, fileName);
			return false;
		}
		if (listFile != null) {
			try {
				final PrintWriter w = newPrintWriter(listFile.getPath());
				lst = new ListingLineHandler(new ListingWriter() {
					public void write(String line) { w.print(line); }
					public void close() { w.close(); }
					public void flush() { w.flush(); }
				}, new Vector<ListingLine>());
			} catch (IOException e) {
				error.print(39, ERROR, 0, 0, listFile.getPath(), e, fileName);
			}
		}
		try {
			read(source);
		} catch (IOException e) {
			error.print(10, ERROR, 0, 0, e.getMessage(), e, fileName);
			return false;
		}
		return true;
	}

	private Reader open(File f) throws IOException {
		Reader r = readerProvider != null ? readerProvider.getReader(f) : null;
		if (r == null) {
			r = new InputStreamReader(new FileInputStream(f));
		}
		return r;
	}

	/** Splits the source in lines of program text, as the source format says. */
	private void read(Reader r) throws IOException {
		BufferedReader br = new BufferedReader(r);
		int n = 0;
		for (String s = br.readLine(); s != null; s = br.readLine()) {
			n++;
			s = expandTabs(s);
			sourceLines.add(s);
			addLine(s, n);
		}
		br.close();
		if (lst != null && fileIndex == 0) {
			for (int i = 0; i < sourceLines.size(); i++) {
				lst.write(new ListingLine(sourceLines.get(i) + eol, i + 1, fileIndex));
			}
		}
	}

	/**
	 * Puts the lines of a copy file in the listing after the line of the file that copies it,
	 * with its REPLACING done, as the compiler reads them.
	 */
	void listCopy(int parentIndex, int parentLine, List<String[]> replacing) {
		if (lst == null || lst.lines == null) {
			return;
		}
		// a copy file of a copy file not listed (COPY ... SUPPRESS) is not listed either
		int at = -1;
		for (int i = 0; i < lst.lines.size(); i++) {
			ListingLine ll = lst.lines.get(i);
			if (ll.fileIndex == parentIndex && ll.lineNumber == parentLine) {
				at = i + 1;
				break;
			}
		}
		if (at < 0) {
			return;
		}
		List<Pattern> pats = TokenManager.patterns(replacing);
		for (int i = 0; i < sourceLines.size(); i++) {
			String s = TokenManager.replaceIn(sourceLines.get(i), pats, replacing);
			lst.lines.insertElementAt(new ListingLine(s + eol, i + 1, fileIndex), at + i);
		}
	}

	/** Tabs stop every eight columns. */
	private static String expandTabs(String s) {
		if (s.indexOf('\t') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\t') {
				do {
					sb.append(' ');
				} while (sb.length() % 8 != 0);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void addLine(String s, int n) {
		int start;
		int end = s.length();
		char indicator;
		switch (format) {
		case LinePreProcessor.ANSI_FREE:
			String t = s.trim();
			if (t.startsWith("*>") || t.startsWith("*")) {
				return;
			}
			if (t.startsWith("$")) {
				lines.add(new Line(t.substring(1), n, s.indexOf('$') + 1, false, false, true));
				return;
			}
			indicator = ' ';
			start = 0;
			break;
		case LinePreProcessor.TERMINAL_FIXED:
			indicator = s.length() > 0 ? s.charAt(0) : ' ';
			start = 1;
			break;
		case LinePreProcessor.ANSI_FIXED:
			indicator = s.length() > 6 ? s.charAt(6) : ' ';
			start = 7;
			end = Math.min(end, 72);
			break;
		default:
			indicator = s.length() > 6 ? s.charAt(6) : ' ';
			start = 7;
			break;
		}
		if (indicator == '*' || indicator == '/') {
			return;
		}
		if (indicator == '$') {
			lines.add(new Line(start < end ? s.substring(start, end) : "", n, start, false, false, true));
			return;
		}
		String text = start < end ? s.substring(start, end) : "";
		// a floating comment ends the program text of the line
		int fc = text.indexOf("*>");
		while (fc >= 0 && inLiteral(text, fc)) {
			fc = text.indexOf("*>", fc + 1);
		}
		if (fc >= 0) {
			text = text.substring(0, fc);
		}
		// a debugging line (D in the indicator area, or >>D) is compiled in debugging mode only,
		// which the token manager knows (WITH DEBUGGING MODE, -cv)
		String d = text.trim().toUpperCase();
		boolean debugging = indicator == 'D' || indicator == 'd';
		if (d.equals(">>D") || d.startsWith(">>D ")) {
			debugging = true;
			int k = text.indexOf(">>");
			text = text.substring(0, k) + "   " + text.substring(k + 3);
		}
		// >>SOURCE [FORMAT] [IS] FREE or FIXED sets the format of the lines after it
		if (d.startsWith(">>SOURCE ")) {
			if (d.endsWith(" FREE")) {
				format = LinePreProcessor.ANSI_FREE;
			} else if (d.endsWith(" FIXED")) {
				setFormat();
				if (format == LinePreProcessor.ANSI_FREE) {
					format = LinePreProcessor.VARIABLE;
				}
			}
		}
		lines.add(new Line(text, n, start, indicator == '-', debugging));
	}

	/** True when the position is inside a literal opened earlier on the line. */
	static boolean inLiteral(String s, int pos) {
		char q = 0;
		for (int i = 0; i < pos; i++) {
			char c = s.charAt(i);
			if (q == 0 && (c == '"' || c == '\'')) {
				q = c;
			} else if (c == q) {
				q = 0;
			}
		}
		return q != 0;
	}

	/**
	 * Finds and reads a copy file: the name as written, then in the directory of this file, then
	 * in each directory of -sp=, each time also with the extensions .cpy, .cbl and .cob. Null
	 * when it is not found.
	 */
	PreProcessor openCopy(String name, int line) throws IOException {
		File f = findFile(name, options, new File(fileName).getParentFile(), fileFinder);
		if (f == null) {
			return null;
		}
		PreProcessor pp = new PreProcessor(this, f.getPath());
		pp.read(pp.open(f));
		return pp;
	}

	/** Finds a file through the search path of the options. */
	public static File findFile(String name, OptionList options) {
		return findFile(name, options, null, null);
	}

	private static File findFile(String name, OptionList options, File dir, FileFinder finder) {
		ArrayList<String> exts = new ArrayList<String>();
		exts.add("");
		for (String e : new String[] { ".cpy", ".CPY", ".cbl", ".CBL", ".cob", ".COB" }) {
			exts.add(e);
		}
		ArrayList<File> dirs = new ArrayList<File>();
		File plain = new File(name);
		if (plain.isAbsolute()) {
			dirs.add(null);
		} else {
			dirs.add(dir);
			String sp = options.getOption("-sp=");
			if (sp != null) {
				for (StringTokenizer st = new StringTokenizer(sp, File.pathSeparator + ";"); st.hasMoreTokens();) {
					dirs.add(new File(st.nextToken()));
				}
			}
			dirs.add(new File("."));
		}
		for (File d : dirs) {
			for (String e : exts) {
				File f = d != null ? new File(d, name + e) : new File(name + e);
				if (f.isFile()) {
					return f;
				}
			}
		}
		if (finder != null) {
			for (String e : exts) {
				File f = finder.findFile(name + e);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	public String getFileName() {
		return fileName;
	}

	public Vector getAllPreProcessors() {
		return all;
	}

	public FileFinder getFileFinder() {
		return fileFinder;
	}

	public PreProcessorReaderProvider getReaderProvider() {
		return readerProvider;
	}

	/** True when the debugger is to show the source with the REPLACING of copy files done. */
	public boolean isDebugReplSrc() {
		return false;
	}

	/** The value token of a level-78 constant, or null. */
	public Token getConstant(String word, Pcc pcc) {
		return constVars.vars.get(word.toUpperCase());
	}

	void putConstant(String name, Token value) {
		constVars.vars.put(name.toUpperCase(), value);
	}

	Token getConstVar(String name) {
		return constVars.disabled ? null : constVars.vars.get(name.toUpperCase());
	}

	public ConstVars getConstVarsClone() {
		return (ConstVars) constVars.clone();
	}

	public void setConstVars(ConstVars c) {
		constVars.vars = c.vars;
		constVars.disabled = c.disabled;
	}

	/** The names of the constants are not replaced by their values any more. */
	public void disableConstVars() {
		constVars.disabled = true;
	}

	/** The source line of a number, for the comments of the generated code. */
	String getSourceLine(int number) {
		return number > 0 && number <= sourceLines.size() ? sourceLines.get(number - 1) : null;
	}

	public void closeSource() {
		if (source != null) {
			try {
				source.close();
			} catch (IOException e) {
			}
			source = null;
		}
	}

	public void closeListing() {
		if (lst != null) {
			try {
				lst.close(error.infos);
			} catch (IOException e) {
				System.err.println(e);
			}
			lst = null;
		}
	}

	/** Writes the names, levels and sizes of the items of each data division to the listing. */
	public void writeDataMap(String[] labels, DataDivision[] data) {
		if (lst == null) {
			return;
		}
		try {
			for (int i = 0; i < data.length; i++) {
				if (data[i] == null) {
					continue;
				}
				lst.write(new ListingLine("Data map" + (labels[i] != null ? " of " + labels[i] : "") + eol));
				IDataSection[] secs = { data[i].getWorkingStorageSection(), data[i].getLinkageSection() };
				for (IDataSection sec : secs) {
					if (sec == null) {
						continue;
					}
					IVariableDeclarationList l = sec.getVariableDeclarationList();
					if (l instanceof VariableDeclarationList) {
						writeDataMap((VariableDeclarationList) l);
					}
				}
			}
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	/** One line of each item of the list and of its children: level, name and size in bytes. */
	private void writeDataMap(VariableDeclarationList vl) throws IOException {
		for (int i = 0; i < vl.getItemNum(); i++) {
			VariableDeclaration vd = vl.elementAt(i);
			if (vd.getLevel() == 88) {
				continue;
			}
			lst.write(new ListingLine(String.format("%02d %-30s %8d", vd.getLevel(), vd.getName(),
					vd.getPhysicLen()) + eol));
			if (vd.getChildren() != null) {
				writeDataMap(vd.getChildren());
			}
		}
	}

	/**
	 * The contents of a definition file built into the compiler (a resource under
	 * com/veltera/compiler/def), or null when there is none of that name.
	 */
	public static byte[] getDefFileContents(String path) {
		String name = new File(path).getName();
		InputStream in = PreProcessor.class.getResourceAsStream("def/" + name);
		if (in == null) {
			return null;
		}
		try {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n = in.read(b); n > 0; n = in.read(b)) {
					out.write(b, 0, n);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** A writer on a new file, its directory made when missing. */
	public static PrintWriter newPrintWriter(String path) throws IOException {
		return new PrintWriter(newOutputStreamWriter(new File(path)));
	}

	public static OutputStreamWriter newOutputStreamWriter(File f) throws IOException {
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return new OutputStreamWriter(new FileOutputStream(f));
	}

	/** A data set of z/OS (the compiler's listing on DD LISTING). */
	public static SyvovexFile newSyvovexFile(String name, String mode) throws IOException {
		return new SyvovexFileImpl(name, mode);
	}
}
