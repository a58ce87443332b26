package com.veltera.rpc.messageserver.common;

/**
 * The owner of a session (a client or a server): gives the serializer its messages are written with.
 */
public interface ISessionControl {

	public IMessageSerializer getMessageSerializer();
}
