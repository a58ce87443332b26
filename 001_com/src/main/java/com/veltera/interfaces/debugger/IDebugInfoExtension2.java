/*
 * Further extends debug info with a hyphen-replacing character, compiler properties and an int
 * format code.
 */
package com.veltera.interfaces.debugger;

public interface IDebugInfoExtension2 extends IDebugInfoExtension {

	public char getHyphenReplacingChar();

	public String[] getCompilerProps();

	public int getInfoFormat();

}
