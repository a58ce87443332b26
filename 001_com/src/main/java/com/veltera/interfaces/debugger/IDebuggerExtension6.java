/*
 * Adds a listing factory that reads source from a byte array instead of through a file loader, and
 * may throw IOException.
 */
package com.veltera.interfaces.debugger;

import java.io.IOException;
import java.util.Set;

public interface IDebuggerExtension6 extends IDebuggerExtension5 {

	public IListing newListing(byte[] srcdat,
			int encryptCode, IDebugCopyFile[] copyFiles,
			IFilename filename, String charset,
			Set<String> sectionNames) throws IOException;

}
