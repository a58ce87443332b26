/*
 * Debug command that also carries a target variable name and a class name.
 */
package com.veltera.interfaces.debugger;

public interface IVariableCommand extends IDebugCommand {
	public IVarName getVarName();

	public String getClassName();
}
