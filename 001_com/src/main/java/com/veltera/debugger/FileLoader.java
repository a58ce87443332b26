package com.veltera.debugger;

import com.veltera.interfaces.debugger.IFileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads the source files of the program debugged, where the program runs: as named, in the
 * folders of the code prefix or beside the program's class; for a program debugged in another
 * process, through the connection to it (get file).
 */
public class FileLoader implements IFileLoader {
	private final Debugger debugger;
	private final DebuggerInvoker remote;

	public FileLoader(Debugger debugger) {
		this.debugger = debugger;
		this.remote = null;
	}

	/** The files of the program the invoker debugs in another process. */
	public FileLoader(DebuggerInvoker remote) {
		this.debugger = null;
		this.remote = remote;
	}

	public String getAbsolutePath(final String filename) {
		return remote != null ? filename : debugger.findSource(filename).getAbsolutePath();
	}

	/** The lines of the file; with tabs each tab is kept, else it is expanded to 8 blanks. */
	public String[] getLines(String filename, boolean tabs) throws FileNotFoundException {
		List<String> l;
		if (remote != null) {
			String text = remote.getRemoteFileContents(filename);
			if (text == null)
				throw new FileNotFoundException(filename);
			l = java.util.Arrays.asList(text.split("\n", -1));
		} else {
			try {
				l = Files.readAllLines(debugger.findSource(filename).toPath(), Charset.forName(getRemoteEncoding()));
			} catch (IOException e) {
				throw new FileNotFoundException(filename);
			}
		}
		String[] out = new String[l.size()];
		for (int i = 0; i < out.length; i++)
			out[i] = tabs ? l.get(i) : l.get(i).replace("\t", "        ");
		return out;
	}

	public String getLongestLine(String filename, boolean tabs) throws FileNotFoundException {
		String longest = "";
		for (String s : getLines(filename, tabs))
			if (s.length() > longest.length())
				longest = s;
		return longest;
	}

	/** The encoding of the source files: that of the program's process. */
	public String getRemoteEncoding() {
		return remote != null ? remote.getRemoteEncoding() : Charset.defaultCharset().name();
	}
}
