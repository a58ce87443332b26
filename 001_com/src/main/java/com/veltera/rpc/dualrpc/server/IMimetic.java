package com.veltera.rpc.dualrpc.server;

/**
 * A server side handler that clients call under another class name than its own.
 */
public interface IMimetic {

	/**
	 * @return the class name clients call this handler by
	 */
	public String getFakeName();
}
