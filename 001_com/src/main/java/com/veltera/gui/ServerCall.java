package com.veltera.gui;

import com.veltera.rmi.Remote;

import java.io.IOException;

/**
 * A session on the application server for calling its programs and static methods from a client;
 * the calls run one at a time in the session's thread.
 */
public interface ServerCall extends Remote {

	/**
	 * Calls a program.
	 * @param isNew true to call a fresh copy of the program
	 * @param isCp true for the second runtime memory model (rts_n)
	 * @return the arguments as the program left them, then its return value
	 */
	public Object[] call(String progName, Object[] arg, boolean isNew, boolean isCp) throws IOException;

	public Object[] callStaticMethod(String className, String methodName, String signature, Object[] arg)
			throws IOException;

	public void cancel(String progName, boolean isCp) throws IOException;

	public void cancelAll(boolean isCp) throws IOException;

	/**
	 * Ends the session.
	 */
	public void shutdown() throws IOException;
}
