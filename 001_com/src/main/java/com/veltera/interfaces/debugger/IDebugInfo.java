/*
 * Serializable per-program debug information: a line table, file names, paragraphs, copy files,
 * compiler options, a timestamp and an error string.
 */
package com.veltera.interfaces.debugger;

import java.io.Serializable;

public interface IDebugInfo extends Serializable {

	public String getErrorString();

	public long getTimestamp();

	public String getClassName();

	public String getSourcefile();

	public String getCopyPath();

	public IDebugLine[] getLines();

	public String[] getFilenames();

	public IDebugParagraph[] getParagraphs();

	public IDebugCopyFile[] getCopyfiles();

	public String[] getCompilerOptions();

	/**
	 * This is the only setter in this interface; every other member is a getter.
	 */
	public void setJumpCommandSupported(boolean isJumpCommandSupported);

	public boolean isJumpCommandSupported();

}
