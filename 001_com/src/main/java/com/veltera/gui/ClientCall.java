package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * A way for the server to call code on the client; the calls come with their callers.
 */
public interface ClientCall extends Remote {

	/**
	 * CALL CLIENT: runs the program on the client.
	 * @return the arguments as the program left them, then its return value (or what stopped it)
	 */
	public Object[] call(String progName, Object[] arg) throws IOException;

	/** CANCEL CLIENT of a program. */
	public void cancel(String progName) throws IOException;

	/** CANCEL CLIENT ALL. */
	public void cancelAll() throws IOException;
}
