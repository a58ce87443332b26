/*
 * Serializable line-table entry that pairs a file index and line number with a paragraph id and a
 * declaratives flag.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IDebugLine extends Serializable {

	public int getFileIndex();

	public int getLineNumber();

	public int getParagraphId();

	public boolean isInDeclaratives();

}
