/*
 * Adds a listing overload whose source-format argument is a String instead of the boolean used by
 * IDebugger.newListing.
 */
package com.veltera.interfaces.debugger;

import java.util.Set;

public interface IDebuggerExtension4 extends IDebuggerExtension3 {

	public IListing newListing(
			IFileLoader fileLoader, 
			IDebugCopyFile[] copyFiles,
			IFilename filename,
			String sourceFormatFree,
			Set<String> sectionNames,
			boolean encrypted) throws Exception;

}
