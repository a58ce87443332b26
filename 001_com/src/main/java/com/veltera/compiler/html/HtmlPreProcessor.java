/*
 * Reader that passes source text through line by line, turning EXEC HTML blocks into comment lines
 * while saving their text. An "exec html" line gets the index of a new list in the shared
 * linesStack appended, and each following line up to END-EXEC is stored in that list and emitted
 * with "*>" inserted. read() serves characters one at a time from currLine and inserts a line
 * separator after every line.
 */
package com.veltera.compiler.html;

import com.veltera.compiler.OptionList;

import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedList;

public class HtmlPreProcessor extends Reader {
	protected static String eolSt = System.getProperty("line.separator", "\n");
	protected static char[] eolCh = eolSt.toCharArray();
	
	private final LineNumberReader inpFile;
	private LineNumberReader cpyFile;
	/**
	 * Starting at the end of eolCh makes the first read() fetch the first real line instead of
	 * emitting a separator.
	 */
	private char[] currLine   = eolCh;
	private int    currOffs   = eolCh.length;
	private final OptionList opList;
	private final int col0;
	private final LinkedList linesStack;
	private ArrayList lines;
	
	public HtmlPreProcessor(Reader in, OptionList ol, LinkedList linesStack) {
		inpFile = new LineNumberReader(in);
		opList = ol;
    // Only -sa keeps a 7-column prefix ahead of the "*>" marker; every other case uses 0.
    if(opList.getOption("-sa") != null)
      col0 = 7;
    else if(opList.getOption("-st") != null)
      col0 = 0;
    else
    	col0 = 0;
    this.linesStack = linesStack;
	}
	protected boolean nextLine() throws IOException {
		String l = inpFile.readLine();
		if (l == null)
		{
			currLine = eolCh;
			currOffs = eolCh.length;
			return false;
		}
		currLine = process(l);
		currOffs = 0;
		return true;
	}
	public int read() throws IOException {
		// Once a line's characters are used up, one eolCh is served; once eolCh is used up, the
		// next line is read. An empty input returns -1 on the first call.
		if (currOffs >= currLine.length) {
			currOffs = 0;
			if (currLine == eolCh)
				return nextLine() ? read() : -1;
			currLine = eolCh;
			return currLine[currOffs++];
		} else
			return currLine[currOffs++];
	}
	public int read(char[] cbuf) throws IOException {
		return read(cbuf,0,cbuf.length);
	}
	/**
	 * Returns the count of characters copied, or -1 only when end of input is hit before any
	 * character.
	 */
	public int read(char[] cbuf, int off, int len) throws IOException {
		int c, i, o;
		i = 0;
		o = off;
		while (i < len) {
			c = read();
			if (c >= 0) {
				cbuf[o] = (char)c;
				i++;
				o++;
			} else {
				if (i == 0)
					return(-1);
				else
					break;
			}
		}
		return i;
	}
	public long skip(long n) throws IOException {
		throw new IOException("skip() not supported");
	}
	public boolean ready() throws IOException {
		throw new IOException("ready() not supported");
	}
	public boolean markSupported() {
		return false;
	}
	public void mark(int readAheadLimit) throws IOException {
		throw new IOException("mark() not supported");
	}
	public void reset() throws IOException {
		throw new IOException("reset() not supported");
	}
	public void close() throws IOException {
		inpFile.close();
		if (cpyFile != null)
			cpyFile.close();
	}
	private char[] process(String l) {
		if(lines != null)
			{
			// The END-EXEC line closes the block and passes through unchanged.
			if(l.matches("^[ \t]*(?i)end-exec[. \t]*$"))
			  {
			  lines = null;
			  return l.toCharArray();
			  }
			// With no prefix columns the whole line is stored, e.g. "<p>" is saved and emitted as
			// "*><p>".
			if(col0 == 0)
      	{
        lines.add(l);
        return ("*>" + l).toCharArray();
      	}
      // Lines shorter than the first column have no content
      String prefix = l.length() >= col0 ? l.substring(0, col0) : l;
      // With col0 7, "000010 <td>" stores "<td>" and emits "000010 *><td>"; a line shorter than 7
      // stores an empty string.
      String content = l.length() >= col0 ? l.substring(col0) : "";
      lines.add(content);
      return (prefix + "*>" + content).toCharArray();
			}
		// Opens a block: with col0 above 0 the text after the prefix is trimmed, then a space and
		// the block index are appended, e.g. the third block becomes "exec html 2".
		if(l.matches("^[ \t]*(?i)exec[ \t][ \t]*html[ \t]*$"))
			{
			if(col0 > 0)
				l = l.substring(0, col0) + l.substring(col0).trim();
			l = l + " ";
			// The size is read before the add so it equals the position of the list added next.
			l += linesStack.size();
			linesStack.add(lines = new ArrayList());
			}
		return l.toCharArray();
	}
}
