package com.veltera.gui.client;

/**
 * The client is sent to another application server (the server's answer "@host[:port]", or the
 * fallback of a "primary,fallback" target when the first one cannot be reached): the one who
 * started the client connects again to the given host, port and timeout.
 */
public class RedirectException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String host;
	private final String port;
	private final String timeout;

	public RedirectException(String host, String port) {
		super("redirect to " + host + ", port " + port);
		this.host = host;
		this.port = port;
		this.timeout = null;
	}

	public RedirectException(String host, String port, String timeout) {
		super("redirect to " + host + ", port " + port + ", timeout " + timeout);
		this.host = host;
		this.port = port;
		this.timeout = timeout;
	}

	public String getHost() {
		return host;
	}

	public String getPort() {
		return port;
	}

	/** The timeout to connect with, null to keep the one of the first connection. */
	public String getTimeout() {
		return timeout;
	}
}
