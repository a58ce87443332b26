/*
 * Resolves a file name to an absolute path string.
 */
package com.veltera.interfaces.debugger;

public interface IFileLoader {
	public String getAbsolutePath(final String filename);
}
