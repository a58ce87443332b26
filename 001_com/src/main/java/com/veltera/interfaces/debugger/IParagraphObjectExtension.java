/*
 * Adds the paragraph number to a paragraph stack entry.
 */
package com.veltera.interfaces.debugger;

public interface IParagraphObjectExtension extends IParagraphObject {
	
	public int getParagraphNumber();

}
