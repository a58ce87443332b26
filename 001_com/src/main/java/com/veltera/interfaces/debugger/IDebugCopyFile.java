/*
 * Serializable record linking a copy file to its parent file and to the line of the copy
 * statement.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IDebugCopyFile extends Serializable {

	public String getCopyFileName();

	public String getParentFileName();

	public int getCopyStatementLineNumber();
}
