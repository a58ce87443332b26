/*
 * Client contract for an IDE linked to a server: it holds a helper, connects by URL with a wait in
 * seconds, reads or sets the server settings, lists files, checks which paths need compiling
 * against source date hashes, and cleans paths.
 */
package com.veltera.interfaces.runtime;

public interface IIDEClientHandler {

	void setHelper(IIDEClientHelper helper);

	IIDEClientHelper getHelper();

	public IIDESettings getServerConfiguration() throws java.lang.Exception;

	public void setServerConfiguration() throws java.lang.Exception;

	public void connect(String urlConnection, int secondsWait) throws java.lang.Exception;

	public String[] list(String root, boolean recurse, String[] filesTypes) throws Exception;

	public String[] getVelteraLibraryFiles() throws Exception;

	public boolean[] needsToBeCompiled(String paths[], long hashSourceDates[]) throws Exception;

	public String clean(String paths[]) throws Exception;
}
