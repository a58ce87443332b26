/*
 * Adds a flag telling whether the paragraph entry is a section.
 */
package com.veltera.interfaces.debugger;

public interface IDebugParagraphExtension extends IDebugParagraph {
	
	public boolean isSection();

}
