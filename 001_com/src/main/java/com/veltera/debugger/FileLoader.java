package com.veltera.debugger;

import com.veltera.interfaces.debugger.IFileLoader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

/**
 * Reads the source files of the program debugged, where the program runs: as named, in the
 * folders of the code prefix or beside the program's class.
 */
public class FileLoader implements IFileLoader {
	private final Debugger debugger;

	public FileLoader(Debugger debugger) {
		this.debugger = debugger;
	}

	public String getAbsolutePath(final String filename) {
		return debugger.findSource(filename).getAbsolutePath();
	}

	/** The lines of the file; with tabs each tab is kept, else it is expanded to 8 blanks. */
	public String[] getLines(String filename, boolean tabs) throws FileNotFoundException {
		List<String> l;
		try {
			l = Files.readAllLines(debugger.findSource(filename).toPath(), Charset.forName(getRemoteEncoding()));
		} catch (IOException e) {
			throw new FileNotFoundException(filename);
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
		return Charset.defaultCharset().name();
	}
}
