/*
 * Serializable paragraph entry: name, number, file index, line number, a declaratives flag and the
 * method name.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IDebugParagraph extends Serializable {

	public int getFileIndex();

	public String getParagraphName();

	public int getLineNumber();

	public int getParagraphNumber();

	public boolean isInDeclaratives();

	public String getMethodName();
}
