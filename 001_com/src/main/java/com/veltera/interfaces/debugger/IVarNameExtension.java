/*
 * Adds length and offset getters to a variable name.
 */
package com.veltera.interfaces.debugger;

public interface IVarNameExtension extends IVarName {

	public int getLength();

	public int getOffset();

}
