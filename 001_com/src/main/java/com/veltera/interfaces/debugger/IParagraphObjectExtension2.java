/*
 * Adds an entry point name to a paragraph stack entry.
 */
package com.veltera.interfaces.debugger;

public interface IParagraphObjectExtension2 extends IParagraphObjectExtension {
	
	public String getEntryPointName();

}
