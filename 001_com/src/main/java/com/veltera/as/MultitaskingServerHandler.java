package com.veltera.as;

/**
 * Session of a JVM that serves one client only; -1 in the application server, where each thread
 * group holds its own session.
 */
public class MultitaskingServerHandler {

	public static int sessionId = -1;
}
