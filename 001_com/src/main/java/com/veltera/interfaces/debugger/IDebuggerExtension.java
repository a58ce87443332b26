/*
 * Adds a listing factory overload that takes a set of section names and an encrypted flag.
 */
package com.veltera.interfaces.debugger;

import java.util.Set;

public interface IDebuggerExtension extends IDebugger {

	public IListing newListing(
			IFileLoader fileLoader, 
			IDebugCopyFile[] copyFiles,
			IFilename filename, 
			Set<String> sectionNames,
			boolean encrypted) throws Exception;
}
