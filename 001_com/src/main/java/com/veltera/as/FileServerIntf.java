package com.veltera.as;

public interface FileServerIntf {
	public static final int DEFAULT_PORT = 10997;
	public static final String VERSION = "19";
	
	/**
	 * Starts listening on specified port number.
	 * 
	 * @param port
	 *            port number.
	 * @param dbTranslationEnabled
	 */
	public void listen(int port, boolean dbTranslationEnabled);
}
