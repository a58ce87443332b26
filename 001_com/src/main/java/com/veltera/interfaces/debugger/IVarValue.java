/*
 * Parsed value returned by IDebugger.parseVarValue, giving its type, occurs count, hex dump and
 * text.
 */
package com.veltera.interfaces.debugger;

public interface IVarValue {

	public int getType();

	public int getOccurs();

	public String getHexDump();

	public String getTextValue();
}
