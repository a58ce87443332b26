/*
 * Source listing exposed as an array of lines with its length and longest line. It maps listing
 * lines to source references and back, and flags copy-statement lines.
 */
package com.veltera.interfaces.debugger;

import java.util.Vector;

public interface IListing {

	public String[] getLines();

	public int getLength();

	public ICobolRef toCobolLine(int lineNo);

	public int toListingLine(int origLine, int istarget);

	public int toListingLine(int startingLineno, IFilename file, int line);

	public String getLongestLine();

	public Vector getFiles();

	public boolean isCopyStatement(int lineno);

}
