/*
 * Serializable paragraph entry returned in getParStack arrays: name, file and index, program,
 * line, method, and declaratives and last-paragraph flags.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IParagraphObject extends Serializable {

	public String getName();

	public int getFileIndex();

	public String getFile();

	public String getProgName();

	public int getLine();

	public String getMethodName();

	public boolean isDeclaratives();

	public boolean isLastPar();

}
