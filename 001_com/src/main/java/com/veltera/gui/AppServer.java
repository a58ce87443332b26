package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * The application server as its clients call it.
 */
public interface AppServer extends Remote {

	/**
	 * @return the server version, optionally followed by the client update information
	 */
	public String getCSVersion() throws IOException;

	/**
	 * Starts a program for the client; its screens go through the AppFactory.
	 */
	public int start(String serv, String[] args, String[] confFiles, AppFactory af) throws IOException;

	/**
	 * @return the challenge the client answers to be allowed server calls
	 */
	public byte[] initServerCallSession() throws IOException;

	public ServerCall getServerCall(String programName, int stacksize, String[] confFiles) throws IOException;
}
