package com.veltera.debugger;

import com.veltera.interfaces.debugger.IDebugCopyFile;
import com.veltera.interfaces.debugger.IListing;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * The source of a program as the debugger shows it: the lines of its file with the lines of each
 * copy member after the line of its COPY statement, each listing line mapped to its line in its
 * own file (0-based listing lines, 1-based source lines).
 */
public class Listing implements IListing {

	/** Reads the lines of a source file of the program. */
	private interface Sources {
		String[] lines(String name) throws FileNotFoundException;
	}

	/** The base names of the copy members that could not be read. */
	final List<String> fileNotFoundList = new ArrayList<String>();
	private final List<String> lines = new ArrayList<String>();
	private final List<CobolRef> refs = new ArrayList<CobolRef>();
	private final Vector<Filename> files = new Vector<Filename>();
	private final IDebugCopyFile[] copyfiles;
	private final boolean freeFormat;
	private String longestLine = "";

	/** The listing of the files the loader reads; without the program's own file there is none. */
	public Listing(FileLoader loader, IDebugCopyFile[] copyfiles, Filename filename, String encoding, Set copts)
			throws ListingException {
		this.copyfiles = copyfiles != null ? copyfiles : new IDebugCopyFile[0];
		this.freeFormat = copts != null && copts.contains("-st");
		String[] main;
		try {
			main = loader.getLines(filename.getOrigName(), true);
		} catch (FileNotFoundException e) {
			throw new ListingException(filename.getOrigName());
		}
		expand(name -> loader.getLines(name, true), filename, 0, main);
	}

	/**
	 * The listing of the sources the program's side sent: a count, then each file's name and its
	 * text in the encoding given.
	 */
	public Listing(byte[] listingInfos, int infoFormat, IDebugCopyFile[] copyfiles, Filename filename,
			String encoding, Set copts) throws IOException {
		this.copyfiles = copyfiles != null ? copyfiles : new IDebugCopyFile[0];
		this.freeFormat = copts != null && copts.contains("-st");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(listingInfos));
		final Map<String, String[]> texts = new HashMap<String, String[]>();
		for (int n = in.readInt(); n > 0; n--) {
			String name = new Filename(in.readUTF()).getBaseName().toLowerCase();
			byte[] b = new byte[in.readInt()];
			in.readFully(b);
			texts.put(name, new String(b, encoding).split("\r?\n", -1));
		}
		Sources s = name -> {
			String[] t = texts.get(new Filename(name).getBaseName().toLowerCase());
			if (t == null)
				throw new FileNotFoundException(name);
			return t;
		};
		expand(s, filename, 0, s.lines(filename.getOrigName()));
	}

	/** Adds the lines of a file, each copy member after its COPY statement. */
	private void expand(Sources sources, Filename file, int fileIndex, String[] text) {
		if (!files.contains(file))
			files.add(file);
		for (int i = 0; i < text.length; i++) {
			IDebugCopyFile copy = copyAt(file, i + 1);
			int copyIndex = copy == null ? -1 : copy instanceof DebugCopyFile ? ((DebugCopyFile) copy).getIndex()
					: java.util.Arrays.asList(copyfiles).indexOf(copy) + 1;
			lines.add(text[i]);
			refs.add(new CobolRef(i + 1, file.getOrigName(), (short) fileIndex, (short) copyIndex, null));
			if (text[i].length() > longestLine.length())
				longestLine = text[i];
			if (copy != null) {
				Filename cf = new Filename(copy.getCopyFileName());
				try {
					expand(sources, cf, copyIndex, sources.lines(cf.getOrigName()));
				} catch (FileNotFoundException e) {
					fileNotFoundList.add(cf.getBaseName());
				}
			}
		}
	}

	private IDebugCopyFile copyAt(Filename file, int line) {
		for (IDebugCopyFile c : copyfiles)
			if (c.getCopyStatementLineNumber() == line && new Filename(c.getParentFileName()).equals(file))
				return c;
		return null;
	}

	public String[] getLines() {
		return lines.toArray(new String[lines.size()]);
	}

	public int getLength() {
		return lines.size();
	}

	public CobolRef toCobolLine(int lineNo) {
		return lineNo >= 0 && lineNo < refs.size() ? refs.get(lineNo) : null;
	}

	/** The listing line of a line of the program's own file; -1 when there is none. */
	public int toListingLine(int origLine, int istarget) {
		for (int i = 0; i < refs.size(); i++)
			if (refs.get(i).getFileIndex() == 0 && refs.get(i).lineNo() == origLine)
				return i;
		return -1;
	}

	/** The listing line of a line of the file named (a copy member or the program's file). */
	public int toListingLine(int startingLineno, com.veltera.interfaces.debugger.IFilename file, int line) {
		for (int i = 0; i < refs.size(); i++)
			if (refs.get(i).lineNo() == startingLineno
					&& new Filename(refs.get(i).filename()).getBaseName().equalsIgnoreCase(file.getBaseName()))
				return i;
		return -1;
	}

	public String getLongestLine() {
		return longestLine;
	}

	public Vector getFiles() {
		return files;
	}

	public boolean isCopyStatement(int lineno) {
		CobolRef r = toCobolLine(lineno);
		return r != null && r.isCopyStatement();
	}

	public boolean isFreeFormat() {
		return freeFormat;
	}
}
