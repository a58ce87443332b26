/*
 * Pairs an IFileLoader with an InputStreamProvider; IDebuggerExtension3 builds one from listing
 * bytes.
 */
package com.veltera.interfaces.debugger;

public interface IListingInfo {

	public IFileLoader getFileLoader();
	public InputStreamProvider getInputStreamProvider();

}
