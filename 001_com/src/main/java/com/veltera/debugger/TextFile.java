/*
 * Holds the lines of a source or listing file shown in the debugger, together with the paragraph
 * and line tables sent with the debug info. The main constructor takes the text from a Listing
 * when one can be built, else straight from the FileLoader, and then fixes numLines and
 * maxLineWidth; the other constructor wraps one string. Conversions between COBOL line numbers and
 * display indexes, copy statement checks and missing-file reports go through the Listing when
 * present. Without a listing they fall back to a simple one-to-one mapping.
 */
package com.veltera.debugger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class TextFile {
	private String [] lines;
	private int numLines;
	private int maxLineWidth;
	private String longestLine = "";
	private Filename filename;
	private long timestamp;
	private int currLine;
	private Listing listing;
	private String className;
	private DebugParagraph [] debugParagraphs;
	private DebugLine [] debugLines;
	private String [] filenames;
	private String fileNotFound;
	private boolean supportingJumpCommand;
	private char hyphenRepl = '_';

	public TextFile (String text) {
		filename=new Filename("");
		// A null text becomes a line of blanks so the view still has one line with a nonzero
		// width.
		if (text==null) {
			text="                                                    ";
		}
		lines = new String[] { text };
		longestLine = text;
		numLines = lines.length;
		maxLineWidth = longestLine.length();
	}

	public TextFile (FileLoader loader, DebugResponse.DebugInfo dbgi, Filename filename, 
			long timestamp, boolean dbgFile) {
		this.filename = filename;
		this.timestamp = timestamp;
		supportingJumpCommand = dbgi != null ? dbgi.isJumpCommandSupported() : false ;
		// Paragraph and line tables, class name and listing are only set up for debug files that
		// come with debug info; otherwise they stay null and the fallbacks below apply.
		if (dbgFile && dbgi != null) {
			debugParagraphs = dbgi.getParagraphs();
			debugLines = dbgi.getLines();
			filenames = dbgi.getFilenames();
			className = dbgi.getClassName();
			hyphenRepl = dbgi.getHyphenReplacingChar();
			Set copts = new HashSet();
			String[] compopts = dbgi.getCompilerOptions();
			// Keeps only the listed options, in their original case, plus -ce= options with their
			// path list rejoined by ';'; the resulting set is handed to the Listing.
			for (String co : compopts) {
				String co1 = co.toLowerCase(); 
				if (co1.equals("-st") || co1.equals("-sa")
						|| co1.equals("-sf") || co1.equals("-sv")
						|| co1.equals("-sl") || co1.equals("-smat")
						|| co1.equals("-xoldsmat")) {
					copts.add(co);
				} else if(co1.startsWith("-ce=")) {
					copts.add(canonicalizePathList(co, dbgi.getPathSeparator()));
				}
			}
			if (dbgi.getListingInfos() != null){
				try {
					DebugUtilities.setCompilerConsts(dbgi.getCompilerProps(), false);
					listing = new Listing(dbgi.getListingInfos(), 
							dbgi.getInfoFormat(), dbgi.getCopyfiles(), this.filename,
							loader.getRemoteEncoding(), copts);
				} catch (IOException ioe) {
					// On a read error the trace is printed and listing stays null, so the plain
					// file lines are loaded below instead.
					ioe.printStackTrace();
				} 
			} else {
				try {
					listing = new Listing(loader, dbgi.getCopyfiles(), this.filename,
							loader.getRemoteEncoding(), copts);
				} catch (ListingException le) {
					// There is no listing
				}
			} 
		}
		// Lines come from the listing if one was built; a missing plain file yields no lines and
		// records its base name for getFilesNotFound.
		if (listing != null) {
			lines=listing.getLines();
			longestLine = listing.getLongestLine();
		} else {
			try {
				lines = loader.getLines(this.filename.getOrigName(), true);
				longestLine = loader.getLongestLine(this.filename.getOrigName(), false);
			} catch (FileNotFoundException e) {
				lines=new String[0];
				longestLine="";
				fileNotFound=this.filename.getBaseName();
			}
		}
		numLines = lines.length;
		maxLineWidth = longestLine.length();
	}

	public boolean isSupportingJumpCommand() {
		return supportingJumpCommand;
	}

	public int getMaxLineWidth() {
		return maxLineWidth;
	}

	public int getNumLines() {
		return numLines;
	}

	public String[] getFilesNotFound() {
		if (listing != null) {
			String[] out = new String[listing.fileNotFoundList.size()];
			listing.fileNotFoundList.toArray(out);
			return out;
		} else if (fileNotFound != null) {
			return new String[] {fileNotFound};
		} else {
			return new String[0];
		}
	}

	public String getLine(int num, boolean upperCase) {
		return getLine(num, upperCase, true);
	}

	/**
	 * Out-of-range indexes give an empty string. With hyphen false each '_' becomes '-', and tabs
	 * are always expanded to eight spaces, so A_B, a tab and C give A-B followed by eight spaces
	 * and C.
	 */
	public String getLine(int num, boolean upperCase, boolean hyphen) {
		String s=null;
		if (num>=0 && num<numLines) {
			s=upperCase?lines[num].toUpperCase():lines[num];
			s = hyphen?s:s.replaceAll("_", "-");
			s = s.replaceAll("\t", "        ");
		} else {
			s="";
		}
		return s;
	}

	public int toListingLine(int lineNum, Filename filename, int pgmIdx) {
		if (listing != null) {
			return listing.toListingLine(lineNum, filename, pgmIdx);
		} else {
			return lineNum - 1;
		}
	}

	public int toListingLine(int lineNum, int pgmIdx) {
		if (listing != null) {
			return listing.toListingLine(lineNum, pgmIdx);
		} else {
			return lineNum - 1;
		}
	}

	public CobolRef toCobolLine(int line) {
		if (listing != null) {
			return listing.toCobolLine(line);
		} else {
			return new CobolRef(line + 1, this.filename.getOrigName(), (short) -1, (short) -1, null);
		}	
	}
	
	public boolean isCopyStatement(int line) {
		if (listing != null) {
			return listing.isCopyStatement(line);
		} else {
			return false;
		}
	}
	
	public String getLongestLine() {
		return longestLine;
	}

	public String getFilename() {
		return filename.getOrigName();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getClassName() {
		return className;
	}

	public Filename[] getFilenames() {
		if (listing != null) {
			Vector files = listing.getFiles();
			Filename [] out = new Filename[files.size()];
			files.toArray(out);
			return out;
		} else {
			return new Filename[] {this.filename};
		}
	}

	public void setCurrLine(int num) {
		currLine=num;
	}

	public int getCurrLine() {
		return currLine;
	}

	public DebugParagraph[] getDebugParagraphs() {
		return debugParagraphs;
	}

	public DebugLine[] getDebugLines() {
		return debugLines;
	}

	public String[] getParagraphs() {
		if (debugParagraphs==null) return null;
		String [] s = new String[debugParagraphs.length];
		for (int i=0; i<debugParagraphs.length; i++) { 
			s[i] = debugParagraphs[i].getParagraphName();
		}
		return s;
	}

	public void getParagraphsNames(Set<String> set) {
		if (debugParagraphs==null) return;
		for (int i=0; i<debugParagraphs.length; i++) { 
			set.add(debugParagraphs[i].getParagraphName());
		}
	}

	/**
	 * Matches names ignoring case after turning hyphenRepl back into '-', so with '_' as the
	 * replacement main_loop finds MAIN-LOOP. The result points at the paragraph's line and at the
	 * file found by its index. The result is null when there is no filename table, nothing
	 * matches, or any exception is thrown during the lookup.
	 */
	public CobolRef paragraphToLine(String paragraphName) {
		if (filenames == null) return null;
		try {
			for (int i=0; i<debugParagraphs.length; i++) {
				if (debugParagraphs[i].getParagraphName().equalsIgnoreCase(paragraphName.replace(hyphenRepl, '-'))) {
					return new CobolRef(debugParagraphs[i].getLineNumber(), 
							filenames[debugParagraphs[i].getFileIndex()], 
							(short)debugParagraphs[i].getFileIndex(), (short)-1, null);
				}
			}
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	public boolean hasListing() {
		return listing != null;
	}

	/**
	 * The program name is set to the class name only when a listing exists.
	 */
	protected CobolRef getBPArgs(int line) {
		CobolRef cline = toCobolLine(line);
		if (cline != null && hasListing()) {
			cline.setProgname(className);
		}
		return cline;
	}

	/**
	 * A ';' separator returns the value unchanged; otherwise every character of pathSepChar acts
	 * as a delimiter and empty pieces are dropped, so -ce=a::b with ':' gives -ce=a;b.
	 */
	static String canonicalizePathList(String value_, String pathSepChar) {
		if (pathSepChar.equals(";")) return value_; 
		StringBuffer buff = new StringBuffer();
		StringTokenizer st = new StringTokenizer(value_, pathSepChar);
		while (st.hasMoreTokens()) {
			if (buff.length() > 0) {
				buff.append(";");
			}
			buff.append(st.nextToken());
		}
		return buff.toString();
	}
	
	public boolean isFreeFormat() {
		return listing != null && listing.isFreeFormat();
	}
}
