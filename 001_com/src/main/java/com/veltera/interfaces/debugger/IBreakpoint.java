/*
 * Serializable read-only view of a breakpoint: an enabled flag, line, program, paragraph, file
 * name and file index, and an IExpression condition.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IBreakpoint extends Serializable {

	public boolean isEnabled();

	public int getLine();

	public String getDebugCommand();

	public IExpression getCondition();

	public String getParagraph();

	public String getProgram();

	public String getFile();

	public int getFileIndex();

}
