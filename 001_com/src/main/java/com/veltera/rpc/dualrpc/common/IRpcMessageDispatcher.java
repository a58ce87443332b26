package com.veltera.rpc.dualrpc.common;

import com.veltera.rpc.messageserver.common.Session;

/**
 * Reads the messages of a session and hands calls to workers; gives workers the session and the
 * handlers registered by name.
 */
public interface IRpcMessageDispatcher {

	public Session getSession();

	/**
	 * @return the handler registered under the given class name, or null
	 */
	public Object getHandler(String handlerName);
}
