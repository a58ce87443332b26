package com.veltera.gui.client;

/**
 * The client is sent to another application server (the server's answer "@host[:port]", or the
 * fallback of a "primary,fallback" target when the first one cannot be reached): the one who
 * started the client connects again to the given host, port and timeout.
 */
public class RedirectException extends Exception {
	private static final long serialVersionUID = 1L;

	public RedirectException(String host, String port) {
		super("redirect to " + host + ", port " + port);
	}

	public RedirectException(String host, String port, String timeout) {
		super("redirect to " + host + ", port " + port + ", timeout " + timeout);
	}
}
